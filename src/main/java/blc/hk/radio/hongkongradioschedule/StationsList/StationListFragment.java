/*
 * Shows a scrollable list of radio stations, grouped into a favourites section and fixed station
 * sections, with each row showing its current programme, a play button and a favourite star. The
 * host activity must implement CallbackInterface. It is asked for programme data when the view is
 * created and again on a language change, and it answers through currentProgramCallback, which
 * fills the programme and stream maps, clears the loading flag and redraws the list. EventBus
 * events rebuild the rows or update which stream counts as playing. onSaveInstanceState flattens
 * the rows, favourites, flag and maps into the Bundle, and onCreate rebuilds them from it. A
 * single ad view is created in onCreate and moved into whichever banner row is bound.
 */
package blc.hk.radio.hongkongradioschedule.StationsList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import blc.hk.radio.hongkongradioschedule.ChannelConst;
import blc.hk.radio.hongkongradioschedule.Classes.LiveData;
import blc.hk.radio.hongkongradioschedule.Event.CurrentLiveDataUpdateEvent;
import blc.hk.radio.hongkongradioschedule.Event.FavChangedEvent;
import blc.hk.radio.hongkongradioschedule.Event.LanguageChangeEvent;
import blc.hk.radio.hongkongradioschedule.Event.LiveDataUpdateEvent;
import blc.hk.radio.hongkongradioschedule.Event.StopPlayingEvent;
import blc.hk.radio.hongkongradioschedule.Helper.AnalyticHelper;
import blc.hk.radio.hongkongradioschedule.Helper.FavChannelHelper;
import blc.hk.radio.hongkongradioschedule.NewElement.MainActivity;
import blc.hk.radio.hongkongradioschedule.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StationListFragment extends Fragment implements Toolbar.OnMenuItemClickListener {
    /**
     * Set in onAttach by casting the context, so a host that does not implement CallbackInterface
     * fails there with ClassCastException; it is cleared in onDetach, which is why most callers
     * check it for null first.
     */
    public CallbackInterface mInterface;

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private RecyclerView stationsRecyclerView;

    private boolean mIsTablet;
    /**
     * True while programme data is awaited. The adapter then shows the loading text and hides
     * every play button. It is created in onCreate, either fresh as true or restored from saved
     * state.
     */
    private AtomicBoolean loadingResult;
    /**
     * The stream treated as playing; a station row whose channelStr equals its channelId, ignoring
     * case, shows the animated bars instead of the play icon.
     */
    private LiveData currentLiveData;
    /**
     * Programme name per channel string, looked up with each row's channelStr during binding.
     */
    private HashMap<String, String> currentProgramMap;
    /**
     * Stream data per channel string; an entry's isStreamEnabled decides whether a row's play
     * button is visible, and a play click hands that entry to the host.
     */
    private HashMap<String, LiveData> liveDataHashMap;

    /**
     * Flat list of every row the adapter shows; adapter positions index it directly, so headers,
     * placeholders and station rows all take a position.
     */
    private ArrayList<StationListRow> stationListRows;
    /**
     * Channel codes of saved favourites, read by isFav to draw the star; it is refilled only by
     * generateListRows.
     */
    private ArrayList<Integer> stationFavList;

    /**
     * One drawable shared by every newly created station holder as its first icon; binding then
     * replaces it with the holder's own or a fresh play icon.
     */
    private AnimationDrawable animationDrawable;

    private AdView gAdView;
    private AdRequest adRequest;

    /**
     * Limits the network-failure toast to once per fragment instance; onCreate resets it.
     */
    private boolean networkWarningShown = false;

    /**
     * Key used both in the creation arguments and in the saved state, so the tablet flag survives
     * recreation either way.
     */
    private static final String EXTRA_IS_TABLET = "EXTRA_IS_TABLET";
    private static final String EXTRA_LIVE_DATA_MAP = "EXTRA_LIVE_DATA_MAP";
    private static final String EXTRA_CURRENT_PROGRAM_MAP = "EXTRA_CURRENT_PROGRAM_MAP";
    private static final String EXTRA_LOADING_RESULT = "EXTRA_LOADING_RESULT";
    private static final String EXTRA_LAST_SELECTION = "EXTRA_LAST_SELECTION";
    private static final String EXTRA_STATION_LIST_ROWS = "EXTRA_STATION_LIST_ROWS";
    private static final String EXTRA_STATION_FAV_LIST = "EXTRA_STATION_FAV_LIST";

    public static final String TAG_STATION_LIST = "TAG_STATION_LIST";

    /**
     * Phone layout by default: the tablet flag is false.
     */
    public static StationListFragment newInstance() {
        return newInstance(false);
    }

    /**
     * The flag goes into the arguments Bundle because onViewCreated reads it from there on a first
     * creation, when no saved state exists.
     */
    public static StationListFragment newInstance(boolean isTablet) {
        StationListFragment fragment = new StationListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_IS_TABLET, isTablet);
        fragment.setArguments(bundle);
        return fragment;
    }

    public StationListFragment() { }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws if the host does not implement CallbackInterface, surfacing the contract at
        // attach time.
        mInterface = (CallbackInterface)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mInterface = null;
    }

    /**
     * Entry point for the host's answer to getCurrentPrograms. Results are applied only while the
     * fragment is still added and not being removed or detached. The loading flag is cleared
     * before the redraw so rows show names rather than loading text. A null or empty result still
     * clears loading, so every row shows the unable-to-load text, and the toast appears only the
     * first time. Any exception is printed and swallowed, so a late or bad callback cannot crash
     * the host.
     */
    public void currentProgramCallback(HashMap<String, String> result, HashMap<String, LiveData> liveData){
        try {
            if (isAdded() && !isRemoving() && !isDetached()) {
                loadingResult.set(false);
                currentProgramMap = result;
                liveDataHashMap = liveData;
                // The view may not exist yet, because onViewCreated requests data before it
                // creates the adapter, and a synchronous answer lands here first.
                if (stationsRecyclerView != null && stationsRecyclerView.getAdapter() != null) {
                    stationsRecyclerView.getAdapter().notifyDataSetChanged();
                }
                if (currentProgramMap == null || currentProgramMap.size() == 0) {
                    if (!networkWarningShown) {
                        Toast.makeText(getActivity(), R.string.please_check_your_network, Toast.LENGTH_SHORT).show();
                        networkWarningShown = true;
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister in onDestroy, so events arrive for the whole
        // fragment lifetime, not just while the view is shown.
        EventBus.getDefault().register(this);
        networkWarningShown = false;
        stationListRows = new ArrayList<>();
        // Restore path: both maps are rebuilt key by key from nested Bundles written by
        // onSaveInstanceState, and rows come back as the serialized list rather than being
        // regenerated.
        if (savedInstanceState != null) {
            Bundle currentProgramBundle = savedInstanceState.getBundle(EXTRA_CURRENT_PROGRAM_MAP);
            loadingResult = new AtomicBoolean(savedInstanceState.getBoolean(EXTRA_LOADING_RESULT));
            if (currentProgramBundle != null) {
                Iterator<String> itr = currentProgramBundle.keySet().iterator();
                if (currentProgramMap == null) currentProgramMap = new HashMap<>();
                while (itr.hasNext()) {
                    String key = itr.next();
                    currentProgramMap.put(key, currentProgramBundle.getString(key));
                }
            }
            Bundle liveDataBundle = savedInstanceState.getBundle(EXTRA_LIVE_DATA_MAP);
            if (liveDataBundle != null) {
                if (liveDataHashMap == null) liveDataHashMap = new HashMap<>();
                for (String key: liveDataBundle.keySet()){
                    liveDataHashMap.put(key, (LiveData) liveDataBundle.getSerializable(key));
                }
            }
            ArrayList<StationListRow> previousRows = (ArrayList<StationListRow>)(savedInstanceState.getSerializable(EXTRA_STATION_LIST_ROWS));
            if (previousRows != null) {
                stationListRows.addAll(previousRows);
            }
            ArrayList<Integer> favChannelCodes = savedInstanceState.getIntegerArrayList(EXTRA_STATION_FAV_LIST);
            if (favChannelCodes != null) {
                this.stationFavList = favChannelCodes;
            }
        }
        else {
            stationFavList = new ArrayList<>();
            loadingResult = new AtomicBoolean(true);
            generateListRows();
        }

        animationDrawable = (AnimationDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.playing_bars_animation, null);

        // The ad view is created and loaded once per fragment, not per row; the banner row borrows
        // it at bind time.
        gAdView = new AdView(getContext());
        gAdView.setAdUnitId("/00000000/AD_UNIT_ID_PLACEHOLDER");
        // AdSize takes width and height in density-independent pixels.
        gAdView.setAdSize(new AdSize(320, 100));
        // A full redraw after loading lets a banner row that is already visible rebind and attach
        // the now-filled ad view.
        gAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                stationsRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });
        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();
        gAdView.loadAd(adRequest);
    }

    /**
     * Returning null without a container means no view exists, and onViewCreated is not called.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.fragment_station_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Gather view info
        if (savedInstanceState != null) {
            // Saved state wins over arguments, since onSaveInstanceState writes the same key.
            mIsTablet = savedInstanceState.getBoolean(EXTRA_IS_TABLET);
        }
        else {
            mIsTablet = getArguments().getBoolean(EXTRA_IS_TABLET);
        }

        // get Callbacks
        if(mInterface != null){
            mInterface.getCurrentPrograms(this, true);
        }

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.inflateMenu(R.menu.main);
        toolbar.setOnMenuItemClickListener(this);

        tabLayout = view.findViewById(R.id.tabLayout);

        stationsRecyclerView = view.findViewById(R.id.stationsRecyclerView);
        stationsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // A new adapter starts in whatever loading state onCreate set, so fresh rows show the
        // loading text until data arrives.
        stationsRecyclerView.setAdapter(new StationsListAdapter());
    }

    @Override
    public void onDestroy() {
        // The ad is released and the event registration ended before the base class tears the
        // fragment down.
        if (gAdView != null) gAdView.destroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The ad follows the fragment's pause and resume so it does not keep refreshing off
        // screen.
        if (gAdView != null) gAdView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gAdView != null) gAdView.resume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Rebuilds every row in display order: favourites header, the saved favourites or one
     * flag-built row when there are none, another flag-built row, the RTHK header with six
     * stations, and the Metro header with two stations. With no favourites that makes 13 rows;
     * with two favourites it makes 14. The favourite codes are refilled before the station rows
     * are built, because each station row's favourite flag comes from isFav reading
     * stationFavList. Building them in the other order would mark stations with stale flags.
     */
    private void generateListRows() {
        if (stationListRows == null) stationListRows = new ArrayList<>();
        stationListRows.clear();
        stationFavList.clear();
        stationListRows.add(new StationListRow(getString(R.string.fav_channel)));

        ArrayList<StationListRow> fav = FavChannelHelper.getFavChannels(getContext());
        if (fav != null && !fav.isEmpty()) {
            stationListRows.addAll(fav);
            for (StationListRow row : fav) {
                stationFavList.add(row.channelCode);
            }
        }
        else {
            stationListRows.add(new StationListRow(true, false, false));
        }
        stationListRows.add(new StationListRow(false, true, false));
        // Captured once and passed to every station row constructor below.
        Context context = getContext();
        stationListRows.add(new StationListRow(getString(R.string.rthk_radio)));
        stationListRows.add(new StationListRow(context, getString(R.string.rthk1), ChannelConst.CH_RTHK1, isFav(ChannelConst.CH_RTHK1), true));
        stationListRows.add(new StationListRow(context, getString(R.string.rthk2), ChannelConst.CH_RTHK2, isFav(ChannelConst.CH_RTHK2), true));
        stationListRows.add(new StationListRow(context, getString(R.string.rthk3), ChannelConst.CH_RTHK3, isFav(ChannelConst.CH_RTHK3), true));
        stationListRows.add(new StationListRow(context, getString(R.string.rthk4), ChannelConst.CH_RTHK4, isFav(ChannelConst.CH_RTHK4), true));
        stationListRows.add(new StationListRow(context, getString(R.string.rthk5), ChannelConst.CH_RTHK5, isFav(ChannelConst.CH_RTHK5), true));
        stationListRows.add(new StationListRow(context, getString(R.string.rthkpth), ChannelConst.CH_RTHKPTH, isFav(ChannelConst.CH_RTHKPTH), true));
        stationListRows.add(new StationListRow(getString(R.string.metro_radio)));
        stationListRows.add(new StationListRow(context, getString(R.string.metro997), ChannelConst.CH_MINFO, isFav(ChannelConst.CH_MINFO), true));
        stationListRows.add(new StationListRow(context, getString(R.string.metroFin), ChannelConst.CH_MFIN, isFav(ChannelConst.CH_MFIN), true));
    }

    /**
     * Writes only to stored favourites; stationFavList changes only when generateListRows runs
     * again, for example from the FavChangedEvent handler.
     */
    public void removeFavChannel(StationListRow row) {
        if (!isFav(row.channelCode)) return;
        FavChannelHelper.removeFavChannel(getContext(), row);
    }

    /**
     * Skips codes already in stationFavList, then stores the row and shows a toast naming the
     * channel.
     */
    public void addFavChannel(StationListRow row) {
        if (isFav(row.channelCode)) return;
        FavChannelHelper.saveFavChannel(getContext(), row);
        Toast.makeText(getContext(), getString(R.string.channel_added_to_fav, row.name), Toast.LENGTH_SHORT).show();
    }

    /**
     * Linear search of the boxed codes; the int is autoboxed, so contains compares Integer values.
     */
    public boolean isFav(int channelCode) {
        return stationFavList.contains(channelCode);
    }

    // Callbacks the hosting Activity implements for this fragment.
    public interface CallbackInterface {
        /**
         * Read on live-data events to decide which row shows the playing animation.
         */
        LiveData getCurrentLiveData();

        /**
         * The fragment passes itself so the host can answer through currentProgramCallback.
         */
        void getCurrentPrograms(StationListFragment fragment, boolean forceRefresh);
        boolean playLiveData(int channelCode);
        /**
         * Called from the play button with the row's stream entry, which may be null when the map
         * lacks that channel.
         */
        void playLiveData(LiveData liveData);
        boolean canPlayLiveData(int channelCode);
        @Deprecated
        void itemClicked(int itemIndex);
        /**
         * Receives the row whose clickable area was tapped.
         */
        void itemClicked(StationListRow row);
        /**
         * Called from the toolbar's settings item.
         */
        void settingClicked();
    }

    /**
     * Maps are flattened into nested Bundles keyed by channel string, with stream data stored as
     * Serializable; onCreate reverses this. A missing loading flag is saved as false, and a map
     * that is null is simply not written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_IS_TABLET, mIsTablet);
        outState.putSerializable(EXTRA_STATION_LIST_ROWS, stationListRows);
        outState.putIntegerArrayList(EXTRA_STATION_FAV_LIST, stationFavList);
        if (loadingResult != null) outState.putBoolean(EXTRA_LOADING_RESULT, loadingResult.get());
        else outState.putBoolean(EXTRA_LOADING_RESULT, false);
        if (currentProgramMap != null) {
            Bundle bundle = new Bundle();
            for(String key: currentProgramMap.keySet()) {
                bundle.putString(key, currentProgramMap.get(key));
            }
            outState.putBundle(EXTRA_CURRENT_PROGRAM_MAP, bundle);
        }

        if (liveDataHashMap != null){
            Bundle bundle = new Bundle();
            for(String key: liveDataHashMap.keySet()) {
                bundle.putSerializable(key, liveDataHashMap.get(key));
            }
            outState.putBundle(EXTRA_LIVE_DATA_MAP, bundle);
        }
    }

    /**
     * Only the settings item is handled; any other id returns false so it falls through to default
     * menu handling.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()){
            case R.id.ab_settings: {
                mInterface.settingClicked();
                return true;
            }
        }
        return false;
    }
    //region --- subscribers
    @Subscribe
    public void onLanguageChangeEvent(LanguageChangeEvent event) {
        Log.d("onLanguageChange", event.newLocale.toString());

        generateListRows();
        loadingResult.set(true);
        stationsRecyclerView.getAdapter().notifyDataSetChanged();
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.app_name));
            toolbar.getMenu().findItem(R.id.ab_settings).setTitle(getString(R.string.settings));
        }

        mInterface.getCurrentPrograms(this, true);
    }

    @Subscribe
    public void onStopPlayingEvent(StopPlayingEvent event) {
        // With nothing playing, every station row rebinds to the static play icon.
        currentLiveData = null;
        stationsRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Subscribe
    public void onFavChangedEvent(FavChangedEvent event) {
        // Rebuilding refreshes both the favourites section and each station's star from stored
        // favourites.
        generateListRows();
        stationsRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Subscribe
    public void onLiveDataUpdateEvent(LiveDataUpdateEvent event) {
        // Both live-data events take the playing stream from the host, not from the event, then
        // redraw.
        if (mInterface != null) currentLiveData = mInterface.getCurrentLiveData();
        stationsRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Subscribe
    public void onCurrentLiveDataUpdateEvent(CurrentLiveDataUpdateEvent event) {
        if (mInterface != null) currentLiveData = mInterface.getCurrentLiveData();
        stationsRecyclerView.getAdapter().notifyDataSetChanged();
    }
    //endregion
    public String indexToChannelId(int index){
        int channelCode = -1;
        switch (index) {
            case 1: {
                channelCode = ChannelConst.CH_CR1;
                break;
            }
            case 2: {
                channelCode = ChannelConst.CH_CR2;
                break;
            }
            case 4: {
                channelCode = ChannelConst.CH_RTHK1;
                break;
            }
            case 5: {
                channelCode = ChannelConst.CH_RTHK2;
                break;
            }
            case 6: {
                channelCode = ChannelConst.CH_RTHK3;
                break;
            }
            case 7: {
                channelCode = ChannelConst.CH_RTHK4;
                break;
            }
            case 8: {
                channelCode = ChannelConst.CH_RTHK5;
                break;
            }
            case 9: {
                channelCode = ChannelConst.CH_RTHKPTH;
                break;
            }
            case 10: {
                channelCode = ChannelConst.CH_RTHK31;
                break;
            }
            case 11: {
                channelCode = ChannelConst.CH_RTHK33;
                break;
            }
            case 12: {
                channelCode = ChannelConst.CH_RTHK35;
                break;
            }
            case 14: {
                channelCode = ChannelConst.CH_DBC1;
                break;
            }
            case 15: {
                channelCode = ChannelConst.CH_DBC2;
                break;
            }
            case 16: {
                channelCode = ChannelConst.CH_DBC3;
                break;
            }
            case 17: {
                channelCode = ChannelConst.CH_DBC4;
                break;
            }
            case 18: {
                channelCode = ChannelConst.CH_DBC5;
                break;
            }
            case 19: {
                channelCode = ChannelConst.CH_DBC6;
                break;
            }
            case 20: {
                channelCode = ChannelConst.CH_DBC7;
                break;
            }
            case 22: {
                channelCode = ChannelConst.CH_MINFO;
                break;
            }
            case 23: {
                channelCode = ChannelConst.CH_MFIN;
                break;
            }
            case 24: {
                channelCode = ChannelConst.CH_DMLIFE;
                break;
            }
            case 25: {
                channelCode = ChannelConst.CH_DMFIN;
                break;
            }
            case 26: {
                channelCode = ChannelConst.CH_DMMUSIC;
                break;
            }
        }
        return ChannelConst.channelStrFromCode(channelCode);
    }

    // -----------------------------------------------------
    // Recycler View Vars
    // -----------------------------------------------------
    private class StationsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        /**
         * Grey applied to the programme text only when a programme name is found.
         */
        private int programNameColor;

        private static final int VIEW_TYPE_SECTION_HEADER = 1;
        private static final int VIEW_TYPE_STATIONS_ROW = 2;
        private static final int VIEW_TYPE_PLACEHOLDER = 3;
        private static final int VIEW_TYPE_FB_BANNER = 4;

        public StationsListAdapter() {
            super();
            // Stable ids let the RecyclerView match rows across the frequent full redraws.
            setHasStableIds(true);
            programNameColor = Color.parseColor("#777777");
        }

        @Override
        public long getItemId(int position) {
            StationListRow row = getItem(position);
            if (row != null) {
                // The id is the hash of the name plus "1" or "0" for isBase. A row named X with
                // isBase set gets the hash of "X1", so two rows share an id only when both the
                // name and the flag match.
                return (row.name + (row.isBase ? "1" : "0")).hashCode();
            }
            return super.getItemId(position);
        }

        private StationListRow getItem(int position) {
            // Out-of-range positions give null, and callers then fall back to the base class or
            // skip binding.
            if (position >= 0 && position < stationListRows.size()) {
                return stationListRows.get(position);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            StationListRow row = getItem(position);
            if (row == null) {
                return super.getItemViewType(position);
            }
            else {
                // Flags are checked in priority order: banner, placeholder, header, then station
                // row as the default.
                if (row.isFBAdv) {
                    return VIEW_TYPE_FB_BANNER;
                }
                if (row.isPlaceholder) {
                    return VIEW_TYPE_PLACEHOLDER;
                }
                if (row.isSectionHeader) {
                    return VIEW_TYPE_SECTION_HEADER;
                }
                return VIEW_TYPE_STATIONS_ROW;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder ret = null;
            switch (viewType) {
                case VIEW_TYPE_SECTION_HEADER: {
                    ret = new SectionHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.stations_listview_cell_separator, parent, false));
                    break;
                }
                case VIEW_TYPE_STATIONS_ROW: {
                    StationsViewHolder holder = new StationsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.stations_recyclerview_cell_station, parent, false));
                    // Station holders are wired once here; clicks are told apart in onClick by
                    // view id, and the row is found through the containing holder.
                    holder.playLiveButton.setImageDrawable(animationDrawable);
                    holder.playLiveButton.setOnClickListener(this);
                    holder.channelClickContainer.setOnClickListener(this);
                    holder.channelFavouriteButton.setOnClickListener(this);
                    ret = holder;
                    break;
                }
                case VIEW_TYPE_PLACEHOLDER: {
                    ret = new FavoritePlaceholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.stations_recyclerview_hint, parent, false));
                    break;
                }
                case VIEW_TYPE_FB_BANNER: {
                    ret = new FBBannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fb_banner_ad_layout, parent, false));
                    break;
                }

                // An unknown view type leaves ret null.
                default: {
                    break;
                }
            }
            return ret;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
            StationListRow row = getItem(position);
            if (row == null) return;
            // Station binding sets, in turn, the playing or play icon, the tablet highlight, the
            // name and star, and then either the loading state or the programme text and
            // play-button visibility.
            if (baseHolder instanceof StationsViewHolder) {
                if (currentLiveData != null && currentLiveData.channelId.equalsIgnoreCase(row.channelStr)) {
                    ((StationsViewHolder) baseHolder).playLiveButton.setImageDrawable(((StationsViewHolder) baseHolder).playingAnimationDrawable);
                    ((StationsViewHolder) baseHolder).playingAnimationDrawable.start();
                }
                else {
                    ((StationsViewHolder) baseHolder).playLiveButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play_circle_outline_blue_24dp, null));
                }
                if (mIsTablet) {
                    // On tablets the host must be a MainActivity, whose lastSelectedChannel marks
                    // the highlighted row; other rows get a fully transparent background so
                    // recycled views lose an old highlight.
                    if (((MainActivity) getActivity()).lastSelectedChannel == row.channelCode) {
                        ((StationsViewHolder) baseHolder).outerContainer.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.hightlight_color, null));
                    }
                    else {
                        ((StationsViewHolder) baseHolder).outerContainer.setBackgroundColor(Color.argb(0, 255, 255, 255));
                    }
                }
                StationsViewHolder holder = (StationsViewHolder) baseHolder;
                holder.stationName.setText(row.name);
                holder.channelFavouriteButton.setImageResource(isFav(row.channelCode) ? R.drawable.ic_toggle_star : R.drawable.ic_toggle_star_outline);

                // While loading, the play button is hidden whatever the stream data says.
                if (loadingResult.get()) {
                    holder.currentProgram.setText(R.string.loading_current_program);
                    holder.playLiveButton.setVisibility(View.GONE);
                }
                else{
                    if (currentProgramMap != null && currentProgramMap.get(row.channelStr) != null) {
                        String programName = currentProgramMap.get(row.channelStr);
                        holder.currentProgram.setText(programName);
                        holder.currentProgram.setTextColor(programNameColor);
                    }
                    else{
                        holder.currentProgram.setText(R.string.unable_load_current_program);
                    }

                    //set button state based on this
                    if (liveDataHashMap != null && liveDataHashMap.get(row.channelStr) != null){
                        if (liveDataHashMap.get(row.channelStr).isStreamEnabled()){
                            holder.playLiveButton.setVisibility(View.VISIBLE);
                        }
                        else{
                            holder.playLiveButton.setVisibility(View.GONE);
                        }
                    }
                    else{
                        holder.playLiveButton.setVisibility(View.GONE);
                    }
                }
            }
            else if (baseHolder instanceof SectionHeaderViewHolder) {
                ((TextView) ((SectionHeaderViewHolder) baseHolder).itemView).setText(row.name);

            }
            else if (baseHolder instanceof FBBannerViewHolder) {
                // A view can have only one parent, so the shared ad view is detached from the row
                // that last held it before it is added here.
                if (gAdView.getParent() != null) {
                    ((ViewGroup)gAdView.getParent()).removeView(gAdView);
                }
                ((ViewGroup)baseHolder.itemView).addView(gAdView);
            }
        }

        @Override
        public int getItemCount() {
            // Zero when no rows exist, so an adapter created before the rows still reports an
            // empty list.
            return stationListRows == null ? 0 : stationListRows.size();
        }

        @Override
        public void onClick(View view) {

            // The clicked control is traced back to its holder, and the current adapter position
            // is checked against the list, which also rejects NO_POSITION (-1) during layout
            // changes.
            RecyclerView.ViewHolder holder = stationsRecyclerView.findContainingViewHolder(view);
            if (holder == null) {
                return;
            }
            int position = holder.getAdapterPosition();
            if (position < 0 || position >= stationListRows.size()) {
                return;
            }
            else {
                switch (view.getId()) {
                    case R.id.playLiveButton: {

                        // The row's stream becomes current before the redraw so the bars appear at
                        // once, and then the host is asked to play it; the entry is null if the
                        // map has no such channel.
                        StationListRow row = stationListRows.get(position);

                        LiveData liveData = liveDataHashMap.get(row.channelStr);
                        currentLiveData = liveData;
                        stationsRecyclerView.getAdapter().notifyDataSetChanged();
                        if (mInterface != null) mInterface.playLiveData(liveData);
                        break;
                    }

                    case R.id.channelFavouriteButton: {
                        if(position >= 0 && position < stationListRows.size()) {
                            StationListRow row = stationListRows.get(position);
                            // The toggle follows the row's own isFavourite flag; adding stores a
                            // copy made by the row's copy constructor rather than the listed row,
                            // and both paths log an analytics event with the channel code.
                            if (row.isFavourite) {
                                removeFavChannel(row);
                                AnalyticHelper.trackGAEvent(getContext(), "Favorite Channel", "Remove Fav", String.valueOf(row.channelCode));
                            }
                            else {
                                StationListRow copy = new StationListRow(row);
                                addFavChannel(copy);
                                AnalyticHelper.trackGAEvent(getContext(), "Favorite Channel", "Add Fav", String.valueOf(row.channelCode));
                            }
                        }
                        break;
                    }

                    case R.id.channelClickContainer: {
                        if (position >= 0 && position < stationListRows.size()) {
                            if (mInterface != null) {
                                // After the host handles the row, a full redraw rebinds the tablet
                                // highlight and play states.
                                mInterface.itemClicked(stationListRows.get(position));
                            }
                            stationsRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }
        }
    }


    private class StationsViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout outerContainer;
        private LinearLayout channelClickContainer;
        private ImageView playLiveButton;
        private TextView stationName;
        private TextView currentProgram;
        private ImageView channelFavouriteButton;

        /**
         * Each holder loads its own animation instance, so starting the bars on one row leaves
         * other holders' drawables untouched.
         */
        private AnimationDrawable playingAnimationDrawable = (AnimationDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.playing_bars_animation, null);

        public StationsViewHolder(View itemView) {
            super(itemView);
            channelClickContainer = itemView.findViewById(R.id.channelClickContainer);
            stationName = itemView.findViewById(R.id.stationName);
            currentProgram = itemView.findViewById(R.id.currentProgram);
            channelFavouriteButton = itemView.findViewById(R.id.channelFavouriteButton);
            outerContainer = itemView.findViewById(R.id.outerContainer);
            playLiveButton = itemView.findViewById(R.id.playLiveButton);
        }
    }
    private class FavoritePlaceholder extends RecyclerView.ViewHolder {
        public FavoritePlaceholder(View itemView) {
            super(itemView);
        }
    }
    private class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
    private class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * The banner layout's root must be a ViewGroup, because binding adds the shared ad view into
     * it.
     */
    private class FBBannerViewHolder extends RecyclerView.ViewHolder {
        public FBBannerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
