/*
 * Shows one radio channel's program schedule as a scrolling list of date header rows and program
 * rows, with a sticky date header and toolbar actions for favouriting and live playback. Programs
 * come from the API or from saved state. updateRecyclerView groups them by day into
 * totalProgramList and builds the parallel row tables (count, dateStrings, dateStringsList,
 * separatorPointer, currentIndex) that the adapter, scroll listener and date dialog all read. The
 * adapter maps each row position back to a date string or a program by walking the day groups, and
 * styles rows before, at or after the program airing now differently. Times and dates are
 * formatted in GMT+8 and rebuilt when settings or language change, and live icons follow the host
 * callback and EventBus events received between onResume and onPause.
 */
package blc.hk.radio.hongkongradioschedule.NewElement;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import blc.hk.radio.hongkongradioschedule.API;
import blc.hk.radio.hongkongradioschedule.ChannelConst;
import blc.hk.radio.hongkongradioschedule.Classes.LiveData;
import blc.hk.radio.hongkongradioschedule.Classes.ProgramObject;
import blc.hk.radio.hongkongradioschedule.Event.LanguageChangeEvent;
import blc.hk.radio.hongkongradioschedule.Event.LiveDataUpdateEvent;
import blc.hk.radio.hongkongradioschedule.Event.StopPlayingEvent;
import blc.hk.radio.hongkongradioschedule.Helper.AnalyticHelper;
import blc.hk.radio.hongkongradioschedule.Helper.FavChannelHelper;
import blc.hk.radio.hongkongradioschedule.Helper.LanguageHelper;
import blc.hk.radio.hongkongradioschedule.NetworkAvailable;
import blc.hk.radio.hongkongradioschedule.ProgramDetail.ProgramDetailFragment;
import blc.hk.radio.hongkongradioschedule.R;
import blc.hk.radio.hongkongradioschedule.StationsList.StationListFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.SimpleTimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProgramsFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "PROGRAMS_FRAGMENT";

    /**
     * Argument and saved-state key for the channel code. The EXTRA_ keys below hold the restored
     * row tables, the layout mode and the overlay visibilities.
     */
    private static final String KEY_CHANNEL_CODE = "KEY_CHANNEL_CODE";
    private static final String EXTRA_PROGRAM_OBJ_LIST = "EXTRA_PROGRAM_OBJ_LIST";
    private static final String EXTRA_DATE_STRS = "EXTRA_DATE_STRS";
    private static final String EXTRA_DATE_STR_LIST = "EXTRA_DATE_STR_LIST";
    private static final String EXTRA_IS_TABLET = "EXTRA_IS_TABLET";
    private static final String EXTRA_NO_NET_VISIBILITY = "EXTRA_NO_NET_VISIBILITY";
    private static final String EXTRA_ERROR_VISIBILITY = "EXTRA_ERROR_VISIBILITY";
    private static final String EXTRA_SEPARATOR_POINTER = "EXTRA_SEPARATOR_POINTER";

    /**
     * Name of the preferences file holding the end time of the first day's last program, keyed by
     * the channel code as a string. It is public, so the key is visible outside this class.
     */
    public static final String SHARED_PREF_NEXT_UPDATE_TIME = "SHARED_PREF_NEXT_UPDATE_TIME";

    /**
     * Formats each program's start and end time. It is rebuilt by createDateFormatFromPreferences
     * whenever the clock style or language may have changed.
     */
    private DateFormat dateFormat;

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private ProgramsAdapter programsAdapter;
    /**
     * Overlay showing the date of the top visible row. It is hidden while row 0 is fully visible
     * and pushed up by the next date row as that row scrolls under it.
     */
    private View stickyHeader;
    private ProgressBar progressBar2;

    private int channelCode;
    /**
     * Flat program list the day groups are built from. It is the only schedule data saved in
     * instance state.
     */
    private ArrayList<ProgramObject> programObjects;
    /**
     * One list per calendar day, in the order the days appear in programObjects. It is never saved
     * and is rebuilt on every call to updateRecyclerView.
     */
    private ArrayList<ArrayList<ProgramObject>> totalProgramList;
    /**
     * Formatted date of each day, so dateStrings.get(d) labels totalProgramList.get(d) and entry d
     * of the date dialog.
     */
    private ArrayList<String> dateStrings;
    /**
     * For every row, headers included, the index of the day it belongs to. With days of 3 and 2
     * programs the rows give 0,0,0,0,1,1,1.
     */
    private ArrayList<Integer> dateStringsList;
    /**
     * Row position of each day's header. For days of 3 and 2 programs this is 0 and 4.
     */
    private ArrayList<Integer> separatorPointer;
    /**
     * Total rows: one per day header plus one per program. It is returned as the adapter's item
     * count and reset at the start of every rebuild.
     */
    private int count = 0;

    /**
     * On tablets the back arrow is left off. The flag is passed on to the detail fragment.
     */
    private boolean mIsTablet;

    /**
     * Host activity, kept only when it implements the interface. It supplies the current live data
     * and is cleared on detach.
     */
    private StationListFragment.CallbackInterface callback;

    /**
     * Highlight colour with the theme's selectable background drawn on top, used as the background
     * of the row airing now so it keeps touch feedback.
     */
    private LayerDrawable layerDrawable;
    private TypedArray typedArray;
    private int[] attrs = new int[]{R.attr.selectableItemBackground};

    /**
     * Without the tablet flag, EXTRA_IS_TABLET is absent and onCreate reads it as false, so the
     * back arrow is shown.
     */
    public static ProgramsFragment newInstance(int channelCode) {
        ProgramsFragment programsFragment = new ProgramsFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CHANNEL_CODE, channelCode);

        programsFragment.setArguments(bundle);
        return programsFragment;
    }

    public static ProgramsFragment newInstance(int channelCode, boolean mIsTablet) {
        ProgramsFragment programsFragment = new ProgramsFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CHANNEL_CODE, channelCode);
        bundle.putBoolean(EXTRA_IS_TABLET, mIsTablet);

        programsFragment.setArguments(bundle);
        return programsFragment;
    }

    /**
     * The day groups always start empty because they are never saved. A fresh start takes the
     * channel and layout from the arguments and leaves programObjects null until the API answers.
     * A restart takes everything from the saved bundle instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        totalProgramList = new ArrayList<>();
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            channelCode = bundle.getInt(KEY_CHANNEL_CODE);
            dateStringsList = new ArrayList<>();
            dateStrings = new ArrayList<>();
            mIsTablet = bundle.getBoolean(EXTRA_IS_TABLET);
            separatorPointer = new ArrayList<>();

        } else {
            channelCode = savedInstanceState.getInt(KEY_CHANNEL_CODE);
            programObjects = savedInstanceState.getParcelableArrayList(EXTRA_PROGRAM_OBJ_LIST);

            dateStrings = savedInstanceState.getStringArrayList(EXTRA_DATE_STRS);
            Log.d("dateStringsLength", String.valueOf(dateStrings.size()));
            dateStringsList = savedInstanceState.getIntegerArrayList(EXTRA_DATE_STR_LIST);
            mIsTablet = savedInstanceState.getBoolean(EXTRA_IS_TABLET);
            separatorPointer = savedInstanceState.getIntegerArrayList(EXTRA_SEPARATOR_POINTER);
        }

        // The typed array is recycled only after getDrawable has read the attribute, which is why
        // recycle follows building the LayerDrawable.
        typedArray = getActivity().obtainStyledAttributes(attrs);
        layerDrawable = new LayerDrawable(new Drawable[]{
                new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.hightlight_color)),
                typedArray.getDrawable(0)
        });
        typedArray.recycle();


        // updateRecyclerView formats times with dateFormat, so the format must exist before any
        // rebuild.
        createDateFormatFromPreferences();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves callback null.
        if (context instanceof StationListFragment.CallbackInterface) {
            callback = (StationListFragment.CallbackInterface) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits event delivery to the resumed
        // fragment. The icons are refreshed at once because their state may have changed while
        // paused.
        EventBus.getDefault().register(this);
        updateLiveIconStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets two toolbar icons. The animated playing icon shows only when the host's current live
     * data belongs to this channel, compared by the channel string from ChannelConst. The play-now
     * button shows only when this channel is not already playing and the host context, as the
     * callback interface, reports it can play the channel. The method reads callback and toolbar
     * directly, so it needs the fragment attached and its view created.
     */
    public void updateLiveIconStatus() {
        LiveData liveData = callback.getCurrentLiveData();
        boolean isPlaying = false;
        if (liveData == null)
            hidePlayingIcon();
        else if (liveData.channelId.equals(ChannelConst.channelStrFromCode(channelCode))) {
            showPlayingIcon();
            isPlaying = true;
        } else {
            hidePlayingIcon();
        }

        if (isPlaying) {
            hidePlayNowIcon();
        } else if (getContext() == null || !(getContext() instanceof StationListFragment.CallbackInterface)) {
            hidePlayNowIcon();
        } else {
            if (((StationListFragment.CallbackInterface) getContext()).canPlayLiveData(channelCode))
                showPlayNowIcon();
            else
                hidePlayNowIcon();
        }
    }

    /**
     * Each of these four methods looks up its item in the menu inflated in onViewCreated, so they
     * need that view to exist.
     */
    public void showPlayingIcon() {
        toolbar.getMenu().findItem(R.id.actionBarPlayingItem).setVisible(true);
    }

    public void hidePlayingIcon() {
        toolbar.getMenu().findItem(R.id.actionBarPlayingItem).setVisible(false);
    }

    public void showPlayNowIcon() {
        toolbar.getMenu().findItem(R.id.actionBarPlayButton).setVisible(true);
    }

    public void hidePlayNowIcon() {
        toolbar.getMenu().findItem(R.id.actionBarPlayButton).setVisible(false);
    }

    /**
     * Reapplies the clock style by rebuilding every row label, without storing a next-update time.
     */
    public void settingChanged() {

        Log.d("settingChanged", "settingChanged");
        createDateFormatFromPreferences();
        updateRecyclerView(programObjects, false, true);

        // The adapter is notified here right away, and once more by the runnable the rebuild
        // posts.
        recyclerView.getAdapter().notifyDataSetChanged();

    }

    /**
     * Builds dateFormat from the 12- or 24-hour choice in the settings preferences, which defaults
     * to 1 when unset. getBestDateTimePattern reorders the skeleton for the app's locale. The zone
     * is fixed to GMT+8 so the times agree with the day grouping and date headers, which also use
     * GMT+8, whatever the device's own zone.
     */
    private void createDateFormatFromPreferences() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("KEY_SHARE_PREF_SETTINGS", Context.MODE_PRIVATE);
        int formatType = sharedPreferences.getInt("KEY_SHARE_PREF_TIME_FORMAT", 1);

        // 1 = 12-hour clock, anything else = 24-hour clock
        if (formatType == 1) {
            dateFormat = new SimpleDateFormat(
                    android.text.format.DateFormat.getBestDateTimePattern(LanguageHelper.getDefaultLocaleIfNotSet(getContext()), "hh:mm aa"),
                    LanguageHelper.getDefaultLocaleIfNotSet(getContext())
            );
            dateFormat.setTimeZone(SimpleTimeZone.getTimeZone("GMT+8"));
        } else {
            dateFormat = new SimpleDateFormat(
                    android.text.format.DateFormat.getBestDateTimePattern(LanguageHelper.getDefaultLocaleIfNotSet(getContext()), "HH:mm"),
                    LanguageHelper.getDefaultLocaleIfNotSet(getContext())
            );
            dateFormat.setTimeZone(SimpleTimeZone.getTimeZone("GMT+8"));
        }
    }

    /**
     * With no container nothing is inflated and null is returned, so onViewCreated is not called.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (container == null)
            return null;

        return inflater.inflate(R.layout.fragment_programs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        stickyHeader = view.findViewById(R.id.stickyHeader);
        progressBar2 = view.findViewById(R.id.progressBar2);
        // The header starts invisible and the list gone. Both appear only when a rebuild posts its
        // UI update, which also hides the progress bar.
        stickyHeader.setVisibility(View.INVISIBLE);

        recyclerView = view.findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        // The scroll listener keeps the sticky header's date and offset in step with the top rows.
        recyclerView.addOnScrollListener(new CustomOnScrollListener());

        recyclerView.setVisibility(View.GONE);

        programsAdapter = new ProgramsAdapter();
        recyclerView.setAdapter(programsAdapter);

        toolbar = view.findViewById(R.id.toolbar);
        // Only phones get a back arrow, but the navigation listener below is set either way and
        // forwards the press to the activity.
        if (!mIsTablet)
            toolbar.setNavigationIcon(R.drawable.ic_navigation_arrow_back);
        toolbar.setTitle(ChannelConst.getChannelNameFromCode(getResources(), channelCode));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_programs_list);

        // The star shows the saved favourite state as of when the view is built.
        MenuItem menuFav = toolbar.getMenu().findItem(R.id.actionBarItemFav);

        if (FavChannelHelper.isFavChannel(getContext(), channelCode))
            menuFav.setIcon(R.drawable.ic_action_toggle_star);
        else
            menuFav.setIcon(R.drawable.ic_action_toggle_star_outline);

        // This item's action view holds an AnimationDrawable that is started once, after the click
        // listener is set. The show and hide methods only change the item's visibility.
        MenuItem menuPlayingItem = toolbar.getMenu().findItem(R.id.actionBarPlayingItem);

        // Favourite toggles the saved state, swaps the star and logs an analytics event. Play asks
        // the host to start this channel and swaps to the playing icon only when the host reports
        // success. Other items return false and are left unconsumed.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                Bundle bundle = new Bundle();
                bundle.putInt("Channel Code", channelCode);
                bundle.putString("Position", "ProgramsFragment");
                bundle.putString("Section", "ActionBar");
                switch (item.getItemId()) {
                    case R.id.actionBarItemFav:
                        if (FavChannelHelper.isFavChannel(getContext(), channelCode)) {
                            FavChannelHelper.removeFavChannel(getContext(), channelCode);
                            item.setIcon(R.drawable.ic_action_toggle_star_outline);
                            AnalyticHelper.trackGAEvent(getContext(), "Favorite Channel", "Remove Fav", String.valueOf(channelCode));
                        } else {
                            FavChannelHelper.saveFavChannel(getContext(), channelCode);
                            item.setIcon(R.drawable.ic_action_toggle_star);
                            AnalyticHelper.trackGAEvent(getContext(), "Favorite Channel", "Add Fav", String.valueOf(channelCode));
                        }
                        return true;
                    case R.id.actionBarPlayButton:
                        if (getContext() != null && getContext() instanceof StationListFragment.CallbackInterface && ((StationListFragment.CallbackInterface) getContext()).playLiveData(channelCode)) {
                            hidePlayNowIcon();
                            showPlayingIcon();
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        ((AnimationDrawable) ((ImageView) menuPlayingItem.getActionView().findViewById(R.id.playingBarAnimationIV)).getDrawable()).start();

        // A fresh view loads the schedule from the network, or shows the no-network overlay when
        // offline.
        if (savedInstanceState == null) {
            if (NetworkAvailable.available(getContext())) {
                getPrograms();
            } else {
                showErrorOverlay(0);
            }
        } else {
            // Rebuilds the row tables from the restored list and shows them. It does not store a
            // next-update time. Saved overlay visibility then overrides whatever the rebuild set.
            updateRecyclerView(programObjects, false, true);
            if (savedInstanceState.containsKey(EXTRA_NO_NET_VISIBILITY)) {
                view.findViewById(R.id.no_net_container).setVisibility(savedInstanceState.getInt(EXTRA_NO_NET_VISIBILITY));
            } else {
                view.findViewById(R.id.no_net_container).setVisibility(View.GONE);
            }

            if (savedInstanceState.containsKey(EXTRA_ERROR_VISIBILITY)) {
                view.findViewById(R.id.error_container).setVisibility(savedInstanceState.getInt(EXTRA_ERROR_VISIBILITY));
            } else {
                view.findViewById(R.id.error_container).setVisibility(View.GONE);
            }

        }

    }

    /**
     * Both events can change which channel is live, so both handlers just recompute the icons.
     */
    @Subscribe
    public void onLiveDataUpdateEvent(LiveDataUpdateEvent event) {
        updateLiveIconStatus();
    }

    @Subscribe
    public void onStopPlayingEvent(StopPlayingEvent event) {
        updateLiveIconStatus();
    }

    /**
     * Retitles the toolbar and reformats dates and times for the new locale, without storing a
     * next-update time.
     */
    @Subscribe
    public void onLanguageChanged(LanguageChangeEvent event) {
        toolbar.setTitle(ChannelConst.getChannelNameFromCode(getResources(), channelCode));
        createDateFormatFromPreferences();
        updateRecyclerView(programObjects, false, true);


        // Nudging the list one pixel and back fires the scroll listener, which rewrites the sticky
        // header's text from the rebuilt dateStrings, and leaves the list where it was.
        recyclerView.scrollBy(0, 1);
        recyclerView.scrollBy(0, -1);

    }

    /**
     * Requests this channel's schedule by its code and channel string.
     */
    private void getPrograms() {

        API api = API.getInstance(getContext());

        api.getPrograms(channelCode, ChannelConst.channelStrFromCode(channelCode), new API.GetProgramsCallback() {
            @Override
            public void getProgramsResult(boolean result, Exception error, ArrayList<ProgramObject> programObjects) {
                // The answer is dropped if, when the callback runs, the fragment is not added, is
                // being removed or is detached.
                if (!isAdded() || isRemoving() || isDetached())
                    return;

                if (result) {
                    // Sorting happens before grouping. Grouping starts a new day whenever year,
                    // month or day differs from the previous row, so same-day programs must be
                    // adjacent.
                    // The callback thread isn't fixed here, so UI work is posted to the main
                    // looper. A false result shows the error overlay.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // update ui here
                            Collections.sort(programObjects);

                            // Data fresh from the network stores the next-update time and updates
                            // the UI.
                            updateRecyclerView(programObjects, true, true);
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showErrorOverlay(1);
                        }
                    });
                }


            }
        });

    }

    // 0 = no network overlay, 1 = error overlay
    private void showErrorOverlay(int type) {
        // Without a view there is nothing to show. Any type other than 0 or 1 does nothing.
        // Overlays are only ever made visible here; onViewCreated hides them only on restore.
        View view = getView();
        if (view == null)
            return;
        switch (type) {
            case 1: {
                View errorView = view.findViewById(R.id.error_container);
                if (errorView != null)
                    errorView.setVisibility(View.VISIBLE);
                break;
            }
            case 0: {
                View noNetView = view.findViewById(R.id.no_net_container);
                if (noNetView != null)
                    noNetView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Saves the flat list and the row tables so onViewCreated can rebuild the day groups, which
     * are not saved. Overlay visibility is stored only while the view exists, and onViewCreated
     * treats a missing key as GONE.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_CHANNEL_CODE, channelCode);
        outState.putParcelableArrayList(EXTRA_PROGRAM_OBJ_LIST, programObjects);

        outState.putStringArrayList(EXTRA_DATE_STRS, dateStrings);
        outState.putIntegerArrayList(EXTRA_DATE_STR_LIST, dateStringsList);
        outState.putBoolean(EXTRA_IS_TABLET, mIsTablet);
        outState.putIntegerArrayList(EXTRA_SEPARATOR_POINTER, separatorPointer);


        View view = getView();
        if (view != null) {
            View noNetView = view.findViewById(R.id.no_net_container);
            if (noNetView != null) {
                outState.putInt(EXTRA_NO_NET_VISIBILITY, noNetView.getVisibility());
            }

            View errorView = view.findViewById(R.id.error_container);
            if (errorView != null) {
                outState.putInt(EXTRA_ERROR_VISIBILITY, errorView.getVisibility());
            }
        }

    }


    /**
     * Row position of the program airing now, found during a rebuild. It starts at -1 and is
     * overwritten only when some program's span contains the current time, so otherwise it keeps
     * its last value.
     */
    int currentIndex = -1;

    /**
     * Rebuilds in one pass every table the adapter reads. It walks the programs in order, opens a
     * new day group and header row when year, month or day changes, and appends one row per
     * program with its formatted time range. saveNextUpdateTime stores the first day's closing
     * time. updateUI posts the adapter refresh and the scroll to the current program. Null or
     * empty input shows the error overlay and leaves the old tables as they were.
     */
    private void updateRecyclerView(ArrayList<ProgramObject> programObjects, boolean saveNextUpdateTime, boolean updateUI) {

        // Counts rows, one per header and one per program, in the same order the adapter lays them
        // out.
        count = 0;

        // Both calendars use GMT+8 so the day headers agree with the times dateFormat prints.
        Calendar calendar = Calendar.getInstance(SimpleTimeZone.getTimeZone("GMT+8"));
        Calendar programCal = Calendar.getInstance(SimpleTimeZone.getTimeZone("GMT+8"));
        StringBuilder displayTimeBuilder = new StringBuilder();


        if (programObjects == null || programObjects.size() == 0) {
            showErrorOverlay(1);
            return;
        }
        // Header label built from a year, full month name, day and weekday skeleton, reordered for
        // the locale by getBestDateTimePattern.
        DateFormat outputDate = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(
                LanguageHelper.getDefaultLocaleIfNotSet(getContext()),
                "yyyy-MMMM-d (EEEE)"), LanguageHelper.getDefaultLocaleIfNotSet(getContext()));
        outputDate.setTimeZone(SimpleTimeZone.getTimeZone("GMT+8"));

        // Kept so later rebuilds (settings, language, restore) and onSaveInstanceState reuse this
        // list.
        this.programObjects = programObjects;
        totalProgramList.clear();
        int dayIndex = 0;
        String currentYear = null, currentMonth = null, currentDay = null;
        for (int i = 0; i < this.programObjects.size(); i++) {
            ProgramObject program = this.programObjects.get(i);
            // The first program opens day 0 and clears the other tables, so a rebuild never
            // appends to old contents.
            if (i == 0) {
                currentYear = program.year;
                currentMonth = program.month;
                currentDay = program.day;
                try {
                    // Month strings are 1-based while Calendar.MONTH is 0-based, so "3" becomes 2
                    // (March). A value that fails to parse is logged, and the calendar keeps its
                    // previous date, which the header then shows.
                    calendar.set(Calendar.YEAR, Integer.parseInt(currentYear, 10));
                    calendar.set(Calendar.MONTH, Integer.parseInt(currentMonth, 10) - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(currentDay, 10));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                totalProgramList.add(new ArrayList<ProgramObject>());
                dateStrings.clear();
                dateStrings.add(outputDate.format(calendar.getTime()));
                dateStringsList.clear();
                // Row 0 is day 0's header, so it maps to day 0 and is day 0's separator position.
                dateStringsList.add(0);

                separatorPointer.clear();
                separatorPointer.add(0);

                count++;
            } else if (!program.year.equals(currentYear) || !program.month.equals(currentMonth) || !program.day.equals(currentDay)) {
                // The date strings are compared as given, so "3" and "03" count as different days.
                currentYear = program.year;
                currentMonth = program.month;
                currentDay = program.day;
                try {
                    calendar.set(Calendar.YEAR, Integer.parseInt(currentYear, 10));
                    calendar.set(Calendar.MONTH, Integer.parseInt(currentMonth, 10) - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(currentDay, 10));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // the end of the first day's last program is when the schedule should be refreshed
                if (dayIndex == 0 && saveNextUpdateTime) {
                    // Runs only once, when day 0 closes. The value stored is the end time of the
                    // last program appended to day 0. A schedule with a single day stores nothing.
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(SHARED_PREF_NEXT_UPDATE_TIME, Context.MODE_PRIVATE).edit();
                    editor.putLong(String.valueOf(channelCode), totalProgramList.get(dayIndex).get(totalProgramList.get(dayIndex).size() - 1).endTime);
                    Log.d("nextUpdateTimeUpdate", String.valueOf(totalProgramList.get(dayIndex).get(totalProgramList.get(dayIndex).size() - 1).endTime));
                    editor.apply();
                }

                // A new day's header takes the next row. Its day index goes into dateStringsList
                // and its row position, count before incrementing, into separatorPointer. For days
                // of 3 and 2 programs the separators are 0 and 4.
                dayIndex++;
                totalProgramList.add(new ArrayList<ProgramObject>());
                dateStrings.add(outputDate.format(calendar.getTime()));
                dateStringsList.add(totalProgramList.size() - 1);

                separatorPointer.add(count);
                count++;
            }

            // Resets the builder's length and capacity for each program's label.
            displayTimeBuilder.setLength(0);
            displayTimeBuilder.trimToSize();

            // The label is the start and end times formatted with dateFormat and joined by " - ",
            // for example "09:00 - 10:00" in 24-hour mode.
            programCal.setTimeInMillis(program.startTime);
            displayTimeBuilder.append(dateFormat.format(programCal.getTime()));
            displayTimeBuilder.append(" - ");
            programCal.setTimeInMillis(program.endTime);
            displayTimeBuilder.append(dateFormat.format(programCal.getTime()));

            // count has not been incremented yet, so it equals this program's row position. Both
            // ends are inclusive, so at an exact boundary such as 10:00 between two back-to-back
            // programs, the later program wins because it is checked last.
            if (program.startTime <= System.currentTimeMillis() && program.endTime >= System.currentTimeMillis()) {
                currentIndex = count;
            }


            program.displayTimeStr = displayTimeBuilder.toString();
            // The program row maps to the current day in dateStringsList.
            totalProgramList.get(dayIndex).add(program);
            dateStringsList.add(totalProgramList.size() - 1);
            count++;
        }

        // The adapter is only notified while the fragment is attached and has its view, shown yet
        // or not. Otherwise just the tables change, and the list stays as it was.
        if (updateUI && isAdded() && !isDetached() && !isRemoving() && getView() != null) {
            if (programsAdapter != null) {
                // Posted with a Handler on the calling thread's looper, so the notify and scroll
                // run after the current work finishes.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        programsAdapter.notifyDataSetChanged();
                        // Brings the row before the current program to the top. A date header goes
                        // flush to the top, while a program row is offset by the sticky header's
                        // height so the header does not cover it. measure(0, 0) measures without
                        // constraints, so the height is known even before the header has been laid
                        // out.
                        if (currentIndex >= 1) {
                            stickyHeader.measure(0, 0);
                            if (recyclerView.getAdapter().getItemViewType(currentIndex - 1) == ProgramsAdapter.VIEWTYPE_DATE) {

                                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPosition(currentIndex - 1);
                            } else {
                                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(currentIndex - 1, stickyHeader.getMeasuredHeight());
                            }
                        }
                        // Reveals the list and header, routes header clicks to the date dialog and
                        // hides the progress bar.
                        recyclerView.setVisibility(View.VISIBLE);
                        stickyHeader.setVisibility(View.VISIBLE);

                        stickyHeader.setOnClickListener(ProgramsFragment.this);
                        progressBar2.setVisibility(View.GONE);

                    }
                });
            }
        }
    }

    /**
     * Lists every day's date as a single choice, with day index initValue checked. Picking day d
     * scrolls that day's header row, separatorPointer.get(d), to the top with no offset.
     */
    public void showDateSelectDialog(int initValue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.alertDialogTheme);
        String[] choiceStr = new String[dateStrings.size()];
        final String[] dateNames = dateStrings.toArray(choiceStr);
        builder.setTitle(R.string.please_select_date);
        builder.setSingleChoiceItems(dateNames, initValue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(separatorPointer.get(which), 0);
            }
        });
        builder.show();
    }


    /**
     * The sticky header's tag holds a day index, set by the scroll listener. A row's tag holds its
     * adapter position, set on bind, and its view type tag is set in onCreateViewHolder.
     */
    @Override
    public void onClick(View v) {
        if (v == stickyHeader) {
            showDateSelectDialog((Integer) v.getTag(R.id.index));
        } else if (v.getTag(R.id.viewtype) != null) {
            int index = (Integer) v.getTag(R.id.index);
            switch ((Integer) v.getTag(R.id.viewtype)) {
                case ProgramsAdapter.VIEWTYPE_DATE:
                    // A header's row position is looked up in separatorPointer to get its day. For
                    // days of 3 and 2 programs, row 4 gives day 1.
                    showDateSelectDialog(separatorPointer.indexOf(index));
                    break;
                case ProgramsAdapter.VIEWTYPE_HIGHLIGHT_PROGRAM:
                case ProgramsAdapter.VIEWTYPE_PROGRAM:
                case ProgramsAdapter.VIEWTYPE_OUTDATED_PROGRAM:
                    // Any program row opens its detail fragment in place of this one, in the same
                    // container, with slide animations and a back-stack entry so that back returns
                    // here.
                    ProgramObject program = (ProgramObject) ((ProgramsAdapter) recyclerView.getAdapter()).getItem(index);
                    ProgramDetailFragment programDetailFragment = ProgramDetailFragment.newInstance(program, mIsTablet);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.right_to_left_enter, R.anim.right_to_left_exit, R.anim.left_to_right_enter, R.anim.left_to_right_exit);
                    transaction.replace(getId(), programDetailFragment, "ProgramDetailFragment");
                    transaction.addToBackStack("ProgramDetailFragment");
                    transaction.commit();
                    break;
            }

        }

    }

    /**
     * Drives the sticky header from the first visible rows on every scroll. It hides while row 0
     * is fully visible; otherwise it shows the date of the day the first visible row belongs to.
     * When the first fully visible row is a date header below a row of another type, the header is
     * pushed up by setting its top margin to the gap. A header 48 px tall with the date row's top
     * at 20 gives -28. In all other cases the margin returns to 0.
     */
    public class CustomOnScrollListener extends RecyclerView.OnScrollListener {


        RelativeLayout.LayoutParams stickyParams;
        int top = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            final int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            int completelyVisibleItemViewType = recyclerView.getAdapter().getItemViewType(firstCompletelyVisibleItemPosition);

            final int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            int firstVisibleItemViewType = recyclerView.getAdapter().getItemViewType(firstVisibleItemPosition);
            if (firstCompletelyVisibleItemPosition == 0) {

                stickyHeader.setVisibility(View.INVISIBLE);
            } else {

                stickyHeader.setVisibility(View.VISIBLE);
                // The tag lets a click on the header open the date dialog with this day checked.
                stickyHeader.setTag(R.id.index, dateStringsList.get(firstVisibleItemPosition));
                TextView dateTextView = stickyHeader.findViewById(R.id.dateTextView);
                dateTextView.setText(dateStrings.get(dateStringsList.get(firstVisibleItemPosition)));
                // push the sticky header up while the next date row scrolls into it
                if (completelyVisibleItemViewType != firstVisibleItemViewType && completelyVisibleItemViewType == ProgramsAdapter.VIEWTYPE_DATE) {
                    View dateView = recyclerView.findViewHolderForAdapterPosition(firstCompletelyVisibleItemPosition).itemView;
                    top = dateView.getTop();

                    if (top < stickyHeader.getHeight()) {
                        stickyParams = (RelativeLayout.LayoutParams) stickyHeader.getLayoutParams();
                        stickyParams.topMargin = top - stickyHeader.getHeight();
                        stickyHeader.setLayoutParams(stickyParams);
                    } else {
                        stickyParams = (RelativeLayout.LayoutParams) stickyHeader.getLayoutParams();
                        stickyParams.topMargin = 0;
                        stickyHeader.setLayoutParams(stickyParams);
                    }
                } else {
                    stickyParams = (RelativeLayout.LayoutParams) stickyHeader.getLayoutParams();
                    stickyParams.topMargin = 0;
                    stickyHeader.setLayoutParams(stickyParams);
                }

            }
        }
    }


    /**
     * Serves the row layout built by updateRecyclerView: each day contributes a header row
     * followed by its programs, count rows in all. Both the item and the view type for a position
     * are found by walking totalProgramList, so each call costs time in proportion to the number
     * of days.
     */
    public class ProgramsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Calendar calendar;

        /**
         * Program rows before currentIndex are outdated, the one at currentIndex is highlighted,
         * and later ones are plain.
         */
        public static final int VIEWTYPE_DATE = 0;
        public static final int VIEWTYPE_PROGRAM = 1;
        public static final int VIEWTYPE_OUTDATED_PROGRAM = 2;
        public static final int VIEWTYPE_HIGHLIGHT_PROGRAM = 3;

        public ProgramsAdapter() {
            super();
            calendar = Calendar.getInstance();
        }

        /**
         * Every row view is tagged with its type and sends clicks to the fragment. The highlight
         * type reuses the plain program layout but gets layerDrawable as its background. An
         * unknown type returns null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View v;
            switch (viewType) {
                case VIEWTYPE_DATE:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.date_view_holder, parent, false);
                    v.setTag(R.id.viewtype, VIEWTYPE_DATE);
                    v.setOnClickListener(ProgramsFragment.this);
                    viewHolder = new DateViewHolder(v);

                    break;
                case VIEWTYPE_PROGRAM:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.program_view_holder, parent, false);
                    v.setTag(R.id.viewtype, VIEWTYPE_PROGRAM);
                    v.setOnClickListener(ProgramsFragment.this);
                    viewHolder = new ProgramViewHolder(v);

                    break;
                case VIEWTYPE_OUTDATED_PROGRAM:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.program_outdated_view_holder, parent, false);
                    v.setTag(R.id.viewtype, VIEWTYPE_OUTDATED_PROGRAM);
                    v.setOnClickListener(ProgramsFragment.this);
                    viewHolder = new ProgramViewHolder(v);

                    break;
                case VIEWTYPE_HIGHLIGHT_PROGRAM:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.program_view_holder, parent, false);
                    v.setTag(R.id.viewtype, VIEWTYPE_HIGHLIGHT_PROGRAM);
                    v.setOnClickListener(ProgramsFragment.this);
                    v.setBackground(layerDrawable);
                    viewHolder = new ProgramViewHolder(v);

                    break;
                default:
                    return null;
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onClick uses this position tag to find the item or, for a header, its day.
            holder.itemView.setTag(R.id.index, position);
            switch (getItemViewType(position)) {
                case VIEWTYPE_DATE:
                    DateViewHolder dateViewHolder = (DateViewHolder) holder;
                    dateViewHolder.dateTextView.setText((CharSequence) getItem(position));
                    break;
                case VIEWTYPE_HIGHLIGHT_PROGRAM:
                case VIEWTYPE_PROGRAM:
                case VIEWTYPE_OUTDATED_PROGRAM:
                    ProgramObject program = (ProgramObject) getItem(position);

                    ProgramViewHolder programViewHolder = (ProgramViewHolder) holder;
                    // Recycled views may arrive in either state, so both branches set the host
                    // visibility and the title's bottom margin: 0 above a host line, or 5 dp
                    // converted to pixels when there is no host.
                    if (program.host != null && !program.host.isEmpty()) {
                        programViewHolder.hostTextView.setText(program.host);
                        programViewHolder.hostTextView.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) programViewHolder.titleTextView.getLayoutParams();
                        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, 0);
                    } else {
                        programViewHolder.hostTextView.setVisibility(View.GONE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) programViewHolder.titleTextView.getLayoutParams();
                        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
                    }
                    if (program.name != null)
                        programViewHolder.titleTextView.setText(program.name.getString(getContext()));
                    else
                        programViewHolder.titleTextView.setText("");

                    programViewHolder.timeTextView.setText(program.displayTimeStr);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return count;
        }

        // Rows are laid out as: date header, that day's programs, next date header, ...
        public Object getItem(int position) {
            // Row 0 is always day 0's header and the last row is always the last day's last
            // program, so both skip the walk.
            if (position == 0) {
                return dateStrings.get(0);
            } else if (position == count - 1) {
                return totalProgramList.get(totalProgramList.size() - 1).get(totalProgramList.get(totalProgramList.size() - 1).size() - 1);
            } else {
                // positionCompare is the position relative to the current day's header. For a day
                // of n programs, n+1 is the next day's header, 1 to n are its programs, and larger
                // values move on to the next day after subtracting n+1. With days of 3 and 2,
                // position 4 equals 3+1 and is day 1's header. Position 5 becomes 1 in day 1,
                // which is program 0.
                int positionCompare = position;
                for (int i = 0; i < totalProgramList.size(); i++) {
                    ArrayList<ProgramObject> programObjects = totalProgramList.get(i);
                    if (positionCompare == programObjects.size() + 1) {
                        return dateStrings.get(i + 1);
                    } else if (positionCompare <= programObjects.size() + 1) {
                        return programObjects.get(positionCompare - 1);
                    } else {
                        positionCompare -= (programObjects.size() + 1);
                    }
                }
            }
            // Reached only for a position beyond every row.
            return null;
        }

        /**
         * Row 0 is always a header. The final row is always a program, so it is compared with
         * currentIndex directly.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEWTYPE_DATE;
            }
            // The final row is always a program, so it skips the walk and is compared to
            // currentIndex directly.
            if (position == count - 1) {
                return position < currentIndex ? VIEWTYPE_OUTDATED_PROGRAM : position == currentIndex ? VIEWTYPE_HIGHLIGHT_PROGRAM : VIEWTYPE_PROGRAM;
            }
            // Same walk as getItem: a value equal to the day's size plus one is the next header.
            // Anything lower is a program, typed by comparing its absolute position with
            // currentIndex.
            int positionCompare = position;
            for (int i = 0; i < totalProgramList.size(); i++) {
                ArrayList<ProgramObject> programObjects = totalProgramList.get(i);
                if (positionCompare > programObjects.size() + 1) {
                    positionCompare -= (programObjects.size() + 1);
                } else if (positionCompare == programObjects.size() + 1) {
                    return VIEWTYPE_DATE;
                } else {
                    if (position < currentIndex) {
                        return VIEWTYPE_OUTDATED_PROGRAM;
                    } else if (position == currentIndex) {
                        return VIEWTYPE_HIGHLIGHT_PROGRAM;
                    } else {
                        return VIEWTYPE_PROGRAM;
                    }
                }
            }
            // Reached only for a position beyond every row.
            return super.getItemViewType(position);
        }
    }

    /**
     * Holds the time, title and host labels of one program row, each looked up by id once when the
     * view is created.
     */
    public static class ProgramViewHolder extends RecyclerView.ViewHolder {
        private TextView timeTextView;
        private TextView titleTextView;
        private TextView hostTextView;

        public ProgramViewHolder(View itemView) {
            super(itemView);
            timeTextView = itemView.findViewById(R.id.time_tv);
            titleTextView = itemView.findViewById(R.id.name_tv);
            hostTextView = itemView.findViewById(R.id.host_tv);
        }
    }

    /**
     * Holds the date label of a header row.
     */
    public static class DateViewHolder extends RecyclerView.ViewHolder {
        private TextView dateTextView;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
        }
    }
}
