/*
 * Hosts the station list and program detail screens and controls live radio playback through a
 * bound LivePlayingService. On first creation it places the station list, in a master pane on
 * tablets or a single container on phones, and picking a channel swaps in a ProgramsFragment
 * beside it or pushes it onto the back stack. Current program text and per-channel LiveData are
 * fetched through API, cached in two maps and handed back to the list. Play requests look up
 * LiveData in that cache and go to the service as start intents, after a notification permission
 * prompt on API 33 and up. Player state comes over EventBus or from the service binder and drives
 * a bottom now-playing bar, whose height is reserved as a bottom margin on the content container.
 */
package blc.hk.radio.hongkongradioschedule.NewElement;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.LocaleList;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import blc.hk.radio.hongkongradioschedule.API;
import blc.hk.radio.hongkongradioschedule.BuildConfig;
import blc.hk.radio.hongkongradioschedule.ChannelConst;
import blc.hk.radio.hongkongradioschedule.Classes.LiveChannelActionEvent;
import blc.hk.radio.hongkongradioschedule.Classes.LiveData;
import blc.hk.radio.hongkongradioschedule.DialogFragment.QuickControlDialogDelegate;
import blc.hk.radio.hongkongradioschedule.DialogFragment.QuickControlDialogFragment;
import blc.hk.radio.hongkongradioschedule.Event.ExoPlayerStatusUpdateEvent;
import blc.hk.radio.hongkongradioschedule.Event.LanguageChangeEvent;
import blc.hk.radio.hongkongradioschedule.Event.LiveDataUpdateEvent;
import blc.hk.radio.hongkongradioschedule.Event.StopPlayingEvent;
import blc.hk.radio.hongkongradioschedule.Helper.AnalyticHelper;
import blc.hk.radio.hongkongradioschedule.Helper.AskToRateHelper;
import blc.hk.radio.hongkongradioschedule.Helper.LanguageHelper;
import blc.hk.radio.hongkongradioschedule.Helper.ShortcutHelper;
import blc.hk.radio.hongkongradioschedule.LivePlaying.LivePlayingService;
import blc.hk.radio.hongkongradioschedule.NetworkAvailable;
import blc.hk.radio.hongkongradioschedule.R;
import blc.hk.radio.hongkongradioschedule.Settings.SettingFragment;
import blc.hk.radio.hongkongradioschedule.Shared.CustomDialogFragment;
import blc.hk.radio.hongkongradioschedule.StationsList.StationListFragment;
import blc.hk.radio.hongkongradioschedule.StationsList.StationListRow;

import com.google.android.exoplayer2.Player;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the callback target for the station list, for changes to the settings preferences file,
 * for the custom dialogs it shows and for the quick-control permission dialog. EventBus delivery
 * runs from registration in onCreate to unregistration in onDestroy. localBinder is set when the
 * service connection arrives and cleared only on disconnect, so code that reads it checks for
 * null.
 */
public class MainActivity extends AppCompatActivity implements StationListFragment.CallbackInterface, SharedPreferences.OnSharedPreferenceChangeListener, CustomDialogFragment.CustomDialogInterface, QuickControlDialogDelegate {

    /**
     * Bundle key under which lastSelectedChannel survives recreation.
     */
    private static final String EXTRA_LAST_SELECT_CHANNEL = "EXTRA_LAST_SELECT_CHANNEL";
    /**
     * Read from the isTablet boolean resource, so it follows the resource qualifiers; it picks
     * which containers and fragment transactions are used throughout.
     */
    private boolean mIsTablet = false;

    /**
     * Cached current-program text returned by API, keyed by a channel string; cleared on a forced
     * refresh so the next request goes to the network.
     */
    private HashMap<String, String> currentProgramMap;
    /**
     * Cached LiveData per channel string, keyed by the value ChannelConst.channelStrFromCode
     * returns; canPlayLiveData and playLiveData(int) read from it.
     */
    private HashMap<String, LiveData> liveDataHashMap;
    private LivePlayingService.LocalBinder localBinder;
    /**
     * Play request held back while the notification permission prompt is in progress; consumed and
     * cleared in onRequestPermissionsResult.
     */
    private LiveData pendingPlayData;
    /**
     * Request code that ties requestPermissions in onResponded to its branch in
     * onRequestPermissionsResult.
     */
    private static final int REQ_CODE_NOTIFICATION_PERMISSION = 23;

    /**
     * Channel code of the channel currently shown in the detail pane, or -1 when none has been
     * picked; it drives the placeholder view and the tablet duplicate-tap check.
     */
    public int lastSelectedChannel;
    private LinearLayout nowPlayingView;

    private TextView playerStatusTextView;
    private TextView playingChannelTextView;
    private ProgressBar progressBarAroundStop;
    private ImageView stopCircle;

    /**
     * Wires up views, the settings listener and the tablet flag before anything reads them. On a
     * fresh start it also adds the station list, handles a launcher shortcut and may show the rate
     * and channel-removal dialogs. On recreation the fragment manager restores the fragments, so
     * only the placeholder state is rebuilt from the saved channel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Loads the AsyncTask class by name during onCreate, on the main thread; any failure
            // is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) { }
        // Registered before any view is set up, so a sticky or early event reaching a handler
        // would find the view fields still null.
        EventBus.getDefault().register(this);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(ResourcesCompat.getColor(getResources(),R.color.main_dark_color,null));
        setContentView(R.layout.new_main_activity);

        nowPlayingView = findViewById(R.id.now_playing_view);
        progressBarAroundStop = findViewById(R.id.progressBarAroundStop);
        stopCircle = findViewById(R.id.stopCircle);
        playerStatusTextView = findViewById(R.id.playerStatus);
        playingChannelTextView = findViewById(R.id.playingChannel);

        // The listener is registered on this named preferences file only; changes written to other
        // files do not reach onSharedPreferenceChanged.
        SharedPreferences sharedPref = getSharedPreferences("KEY_SHARE_PREF_SETTINGS", Context.MODE_PRIVATE);
        sharedPref.registerOnSharedPreferenceChangeListener(this);
        mIsTablet = getResources().getBoolean(R.bool.isTablet);

        // A saved state of -1 means no channel had been picked, so the placeholder stays visible;
        // any other value hides it, since the restored ProgramsFragment fills the detail area.
        if (savedInstanceState != null) {
            lastSelectedChannel = savedInstanceState.getInt(EXTRA_LAST_SELECT_CHANNEL);
            Log.d("savedInstanceState",String.valueOf(lastSelectedChannel));
            View holderView = findViewById(R.id.placeholder);
            if (holderView != null) {
                if (lastSelectedChannel == -1) {
                    holderView.setVisibility(View.VISIBLE);
                } else {
                    holderView.setVisibility(View.GONE);
                }
            }
        } else {
            lastSelectedChannel = -1;
            if (mIsTablet) {
                // Both branches use the same tag so getCurrentPrograms can find the list later
                // with findFragmentByTag whatever the layout.
                getSupportFragmentManager().beginTransaction().replace(R.id.tabletMasterContainer,StationListFragment.newInstance(mIsTablet),"TAG_STATION_LIST").commit();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.mobileFragmentContainer,StationListFragment.newInstance(mIsTablet),"TAG_STATION_LIST").commit();
            }
            // A launcher shortcut opens its channel's schedule, as a tap on the channel's row does.
            if (ShortcutHelper.SHORT_CUT_ACTION.equals(getIntent().getAction())) {
                int channelCode = ChannelConst.getChannelNoByChannelId(getResources(), getIntent().getStringExtra(ShortcutHelper.EXTRA_SHORT_CUT_FAV_ROW_CHANNEL_STR));
                // getChannelNoByChannelId returns -1 for an unknown or missing extra; in that case
                // the shortcut is ignored and the plain list is shown.
                if (channelCode != -1) {
                    itemClicked(StationListRow.fromChannelCode(this, channelCode, true));
                }
            }
        }

        // The rate prompt and the channel-removal notice are only considered on a fresh launch, so
        // rotating the device does not count as another launch or show them again.
        if (savedInstanceState == null) {
            checkAskToRate();
            if (AskToRateHelper.incrementCopyrightDialogCountAndShouldShow(this)) {
                CustomDialogFragment.newInstance(getString(R.string.channel_removal_title), getString(R.string.channel_removal_message), getString(R.string.ok_dialog), getString(R.string.channel_removal_notice), null, this).show(getSupportFragmentManager(), null);
            }
        }

        // The stop button goes through the same path as a STOP channel action: an event on the
        // bus, then a stop intent to the service.
        findViewById(R.id.stopButtonContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayService();
            }
        });
    }

    /**
     * Posts StopPlayingEvent to bus subscribers, then sends LIVE_ACTION_STOP to the service with
     * startService. The service state is then reported back through ExoPlayerStatusUpdateEvent,
     * which hides the bar.
     */
    private void stopPlayService() {
        EventBus.getDefault().post(new StopPlayingEvent());
        Intent intent = new Intent(MainActivity.this,LivePlayingService.class);
        intent.setAction("LIVE_ACTION_STOP");
        startService(intent);
    }

    /**
     * Unregisters from EventBus before super.onDestroy so no further events reach this instance
     * once its views are gone.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /////////////////////////////
    // Now playing UI related //
    ////////////////////////////
    private void showPlayingUI(boolean animated) {
        // Shows the now-playing bar, sliding it up when animated. The content bottom margin is set
        // to the bar height only once the slide ends, or at once without animation, so content is
        // not pushed up before the bar is in place.
        if (nowPlayingView == null) {
            return;
        }
        if (animated) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_slide_up);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    updateFrameMargin(getResources().getDimensionPixelSize(R.dimen.now_playing_height));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Cancels a slide that is still running before the bar is shown, so a quick show after
            // a hide does not end with the view made invisible.
            nowPlayingView.clearAnimation();
            nowPlayingView.setVisibility(View.VISIBLE);
            nowPlayingView.startAnimation(animation);
        } else {
            nowPlayingView.setVisibility(View.VISIBLE);
            updateFrameMargin(getResources().getDimensionPixelSize(R.dimen.now_playing_height));
        }
    }

    /**
     * Hides the bar using INVISIBLE rather than GONE, so its layout slot is kept; the caller
     * resets the content margin separately.
     */
    private void hidePlayingUI(boolean animated) {
        if (nowPlayingView == null) {
            return;
        }
        if (animated) {
            // Stops a slide still running before the slide-down starts, so the earlier animation's
            // end callback does not fire against the hide.
            nowPlayingView.clearAnimation();
            Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_slide_down);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility changes only after the slide-down finishes; until then the bar
                    // stays visible while it moves out.
                    nowPlayingView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            nowPlayingView.startAnimation(hideAnimation);
        } else {
            nowPlayingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Restores the default volume stream and refreshes launcher shortcuts each time the activity
     * leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        ShortcutHelper.updateShortcuts(this);
    }

    /**
     * Forces the app-chosen locale from LanguageHelper into the resource configuration on every
     * call. Every getString, getIdentifier and colour lookup in this class goes through here, so
     * strings follow the in-app language rather than the system one. API 24 and up take a
     * LocaleList; older releases take a single Locale.
     */
    @Override
    public Resources getResources()
    {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocales(new LocaleList(LanguageHelper.getLocale(this)));
        } else {
            config.setLocale(LanguageHelper.getLocale(this));
        }
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * The rate prompt is considered only when Google Play services reports SUCCESS.
     * AskToRateHelper counts the launch and decides whether to show it.
     */
    private void checkAskToRate() {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            boolean show = AskToRateHelper.incrementLaunchCountAndShouldAskToRate(this);
            if (show) {
                CustomDialogFragment customDialogFragment = CustomDialogFragment.newInstance(getString(R.string.rate_for_radio_schedule),getString(R.string.go_to_google_play_rate),getString(R.string.ok_dialog), getString(R.string.not_now), getString(R.string.never), new CustomDialogFragment.CustomDialogInterface() {
                    @Override
                    public void buttonClicked(DialogInterface dialog, int which) {
                        // OK and Never both stop future prompts; OK first opens the store listing.
                        // Not now leaves the prompt eligible for a later launch.
                        if (which == DialogInterface.BUTTON_POSITIVE || which == DialogInterface.BUTTON_NEUTRAL) {
                            Log.d("callback", String.valueOf(which));
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                try {
                                    // Tries the market: scheme first; when no app handles it,
                                    // ActivityNotFoundException falls back to the web store page.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID));
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                    e.printStackTrace();
                                }
                            }
                            AskToRateHelper.setNeverAskToRate(MainActivity.this);
                        }
                        Bundle cParams = new Bundle();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            cParams.putString("Answer", "OK");
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            cParams.putString("Answer", "Not now");
                        } else {
                            cParams.putString("Answer", "Never");
                        }
                    }
                });
                customDialogFragment.show(this.getSupportFragmentManager(), null);
            }
        }
    }

    /**
     * Binds on every start so the bar can reflect a service that is already playing.
     * BIND_AUTO_CREATE creates the service if it is not running.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(MainActivity.this,LivePlayingService.class);
        bindService(intent,serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Pairs with the bind in onStart, so the binding lasts only while the activity is visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unbindService(serviceConnection);
    }

    /**
     * On connection, the service's current player status is pushed through onExoPlayerStatusUpdate
     * with animation off. This brings the bar to its current state at once, for example already
     * READY when returning to a station that was left playing.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            localBinder = (LivePlayingService.LocalBinder)service;
            Log.d("SCBind",String.valueOf(localBinder.getPlayerStatus()));
            ExoPlayerStatusUpdateEvent exoPlayerStatusUpdateEvent = new ExoPlayerStatusUpdateEvent();
            exoPlayerStatusUpdateEvent.playerStatus = localBinder.getPlayerStatus();
            exoPlayerStatusUpdateEvent.animated = false;
            onExoPlayerStatusUpdate(exoPlayerStatusUpdateEvent);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            localBinder = null;
        }
    };

    /**
     * Saves only the selected channel; the fragments themselves are saved and restored by the
     * fragment manager.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_LAST_SELECT_CHANNEL,lastSelectedChannel);
    }

    /////////////////////////////////////////////
    // StationListFragment Interface...
    /////////////////////////////////////////////
    @Override
    public void itemClicked(StationListRow station) {
        // Opens the program schedule for a list row. On a tablet, tapping the channel already
        // shown does nothing; otherwise the detail pane is replaced. On a phone, the list is
        // replaced with slide animations and the step is added to the back stack, so Back returns
        // to the list.
        View holderView = findViewById(R.id.placeholder);
        if (holderView != null) {
            holderView.setVisibility(View.GONE);
        }
        int channelCode = station.channelCode;
        if (mIsTablet && lastSelectedChannel == channelCode) {
            return;
        } else {
            lastSelectedChannel = channelCode;
        }
        ProgramsFragment programsFragment = ProgramsFragment.newInstance(channelCode,mIsTablet);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mIsTablet) {
            transaction.replace(R.id.tabletDetailContainer,programsFragment,"PROGRAMS_FRAGMENT");
        } else {
            transaction.setCustomAnimations(R.anim.right_to_left_enter,R.anim.right_to_left_exit,R.anim.left_to_right_enter,R.anim.left_to_right_exit).replace(R.id.mobileFragmentContainer,programsFragment,"PROGRAMS_FRAGMENT").addToBackStack("PROGRAMS_FRAGMENT");
        }
        transaction.commit();
    }

    /**
     * Older entry point that takes a list position instead of a row. For example, position 4 maps
     * to CH_RTHK1 and position 13, which has no case, maps to -1. The same tablet duplicate check
     * and fragment transaction then follow, but on phones only the enter animation is set.
     */
    @Override
    public void itemClicked(int station) {
        View holderView = findViewById(R.id.placeholder);
        if (holderView != null) {
            holderView.setVisibility(View.GONE);
        }
        int channelCode;
        // Map list position to channel code
        switch (station) {
            case 1:
                channelCode = ChannelConst.CH_CR1;
                break;
            case 2:
                channelCode = ChannelConst.CH_CR2;
                break;
            case 4:
                channelCode = ChannelConst.CH_RTHK1;
                break;
            case 5:
                channelCode = ChannelConst.CH_RTHK2;
                break;
            case 6:
                channelCode = ChannelConst.CH_RTHK3;
                break;
            case 7:
                channelCode = ChannelConst.CH_RTHK4;
                break;
            case 8:
                channelCode = ChannelConst.CH_RTHK5;
                break;
            case 9:
                channelCode = ChannelConst.CH_RTHKPTH;
                break;
            case 10:
                channelCode = ChannelConst.CH_RTHK31;
                break;
            case 11:
                channelCode = ChannelConst.CH_RTHK33;
                break;
            case 12:
                channelCode = ChannelConst.CH_RTHK35;
                break;
            case 14:
                channelCode = ChannelConst.CH_DBC1;
                break;
            case 15:
                channelCode = ChannelConst.CH_DBC2;
                break;
            case 16:
                channelCode = ChannelConst.CH_DBC3;
                break;
            case 17:
                channelCode = ChannelConst.CH_DBC4;
                break;
            case 18:
                channelCode = ChannelConst.CH_DBC5;
                break;
            case 19:
                channelCode = ChannelConst.CH_DBC6;
                break;
            case 20:
                channelCode = ChannelConst.CH_DBC7;
                break;
            case 22:
                channelCode = ChannelConst.CH_MINFO;
                break;
            case 23:
                channelCode = ChannelConst.CH_MFIN;
                break;
            case 24:
                channelCode = ChannelConst.CH_DMLIFE;
                break;
            case 25:
                channelCode = ChannelConst.CH_DMFIN;
                break;
            case 26:
                channelCode = ChannelConst.CH_DMMUSIC;
                break;
            // Positions 3, 13 and 21, and any other value outside the listed cases, give -1.
            default:
                channelCode = -1;
        }
        if (mIsTablet && lastSelectedChannel == channelCode) {
            return;
        } else {
            lastSelectedChannel = channelCode;
        }
        ProgramsFragment programsFragment = ProgramsFragment.newInstance(channelCode,mIsTablet);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mIsTablet) {
            transaction.replace(R.id.tabletDetailContainer,programsFragment,"PROGRAMS_FRAGMENT");
        } else {
            transaction.setCustomAnimations(R.anim.right_to_left_enter,0,0,0).replace(R.id.mobileFragmentContainer,programsFragment,"PROGRAMS_FRAGMENT").addToBackStack("PROGRAMS_FRAGMENT");
        }
        transaction.commit();
    }

    @Override
    public void settingClicked() {
        showSettingFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.ab_settings) {
            showSettingFragment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds the settings fragment on top rather than replacing, so the screen under it keeps its
     * state. On tablets it covers the outer container spanning both panes; Back pops it through
     * the SETTINGS back-stack entry.
     */
    public void showSettingFragment() {
        SettingFragment settingFragment = new SettingFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.bottom_go_up_enter,0,0, R.anim.up_go_to_bottom_out);
        if (mIsTablet) {
            transaction.add(R.id.tabletOuterContainer, settingFragment);
        } else {
            transaction.add(R.id.mobileFragmentContainer,settingFragment);
        }
        transaction.addToBackStack("SETTINGS").commit();
    }

    /**
     * Supplies the station list with current programs and LiveData. A non-forced call with both
     * caches non-empty answers straight away from memory. Otherwise, when online, API fetches
     * fresh data. When offline, the list gets nulls, which it takes as no data.
     */
    @Override
    public void getCurrentPrograms(StationListFragment listFragment, boolean force) {
        if (force) {
            // Clearing only the program map is enough to miss the cache, because the check below
            // needs both maps non-empty.
            currentProgramMap = null;
        }
        if (currentProgramMap != null && currentProgramMap.size() > 0 && liveDataHashMap != null && liveDataHashMap.size() > 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_STATION_LIST");
            if (fragment != null && fragment instanceof StationListFragment) {
                ((StationListFragment) fragment).currentProgramCallback(currentProgramMap, liveDataHashMap);
            }
        } else {
            if (NetworkAvailable.available(this)) {
                API.getInstance(MainActivity.this).getCurrentPrograms(new API.GetCurrentProgramsCallback() {
                    @Override
                    public void currentProgramsResult(final boolean success, final Exception e, final HashMap<String, String> currentProgramsMap, final HashMap<String, LiveData> liveDataHashMap) {
                        // The callback may run off the main thread, so the result is moved to the
                        // UI thread before fragments or fields are touched.
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_STATION_LIST");
                                // The result is dropped, and the caches left as they were, when
                                // the list is not attached at that moment, for example after being
                                // replaced or during recreation.
                                if (fragment != null && fragment.isAdded() && !fragment.isRemoving() && !fragment.isDetached())  {
                                    if (success) {
                                        currentProgramMap = currentProgramsMap;
                                        MainActivity.this.liveDataHashMap = liveDataHashMap;
                                        if (fragment != null && fragment instanceof StationListFragment) {
                                            ((StationListFragment) fragment).currentProgramCallback(currentProgramMap, liveDataHashMap);
                                        } else {
                                            Log.d("fragment is null", "fragment is null");
                                        }
                                    } else {
                                        if (fragment != null && fragment instanceof StationListFragment) {
                                            ((StationListFragment) fragment).currentProgramCallback(null, null);
                                        }
                                        if (e != null) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Posted after both success and failure, so subscribers
                                    // re-read data such as getCurrentLiveData.
                                    EventBus.getDefault().post(new LiveDataUpdateEvent());
                                }
                            }
                        });
                    }
                },force);
            } else {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_STATION_LIST");
                if (fragment != null && fragment instanceof StationListFragment) {
                    ((StationListFragment) fragment).currentProgramCallback(null, null);
                } else {
                    Log.d("fragment is null", "fragment is null");
                }
            }

        }
    }
    //////////////////
    // Channel Play //
    /////////////////

    private boolean shouldInterceptPlayRequest() {
        // Decides whether a play request must wait for the notification prompt. It returns true
        // only on API 33 and up when POST_NOTIFICATIONS is not granted and the platform says no
        // rationale is needed; in that case it also shows the dialog. In every other case playback
        // goes ahead straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            // Permission ARE granted
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                return false;
            }

            // Permission ARE NOT granted

            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS) == false) { // The user hasn't been asked before.
                showNotificationRationaleDialog();
                return true;
            } else { // The user have been asked, and denied before.
                return false;
            }
        } else {
            return false;
        }
        
    }

    private void showNotificationRationaleDialog() {
        // The dialog reports back through onResponded, which then asks for the permission.
        QuickControlDialogFragment.newInstance(this).show(getSupportFragmentManager(), QuickControlDialogFragment.TAG);
    }

    /**
     * Entry point for playing a given LiveData; null is ignored. When the permission prompt steps
     * in, the request is stored and replayed after the permission result, so only the latest
     * request waiting at that point is played.
     */
    @Override
    public void playLiveData(LiveData liveData) {
        if (liveData == null) {
            return;
        }
        if (shouldInterceptPlayRequest()) {
            pendingPlayData = liveData;
            return;
        }
        startPlayService(liveData);
    }

    /**
     * Sends LIVE_ACTION_START with the LiveData as an extra and slides the bar up at once, ahead
     * of the service's first status event; later BUFFERING or READY events update its content.
     */
    private void startPlayService(LiveData data) {
        Intent intent = new Intent(MainActivity.this,LivePlayingService.class);
        intent.setAction("LIVE_ACTION_START");
        intent.putExtra("KEY_LIVE_DATA",data);
        AnalyticHelper.trackGAEvent(this, "LivePlaying", "Play-Home", data.channelId);
        startService(intent);
        showPlayingUI(true);
    }

    /**
     * Plays by numeric channel id. canPlayLiveData has already proved that the channel string, the
     * cache and its entry are non-null and the stream is enabled, so the lookup here does not
     * return null. It returns false when the channel cannot be played, so the caller can react.
     */
    @Override
    public boolean playLiveData(int channelId) {
        if (canPlayLiveData(channelId) == false) {
            return false;
        }
        String channelCode = ChannelConst.channelStrFromCode(channelId);
        LiveData liveData = liveDataHashMap.get(channelCode);
        AnalyticHelper.trackGAEvent(this, "LivePlaying","Play-Toolbar", liveData.channelId);
        playLiveData(liveData);
        return true;
    }

    /**
     * A channel is playable only when its id maps to a channel string, the LiveData cache has been
     * filled by getCurrentPrograms, the cache has an entry for that channel and the entry reports
     * its stream as enabled; any missing step gives false.
     */
    @Override
    public boolean canPlayLiveData(int channelId) {
        String channelCode = ChannelConst.channelStrFromCode(channelId);
        if (channelCode == null) {
            return false;
        }
        if (liveDataHashMap == null) {
            return false;
        }
        LiveData liveData = liveDataHashMap.get(channelCode);
        if (liveData == null) {
            return false;
        }
        if (liveData.isStreamEnabled() == false) {
            return false;
        }
        return true;
    }

    /**
     * Any setting change is passed to the tablet detail pane so it can redraw. On phones nothing
     * happens here, since the program list is not on screen while settings are open.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        if (mIsTablet) {
            ProgramsFragment detailFragment = (ProgramsFragment) getSupportFragmentManager().findFragmentByTag("PROGRAMS_FRAGMENT");
            if (detailFragment != null) {
                detailFragment.settingChanged();
            }
        }
    }

    //////////////////////////////////////////
    // Event Bus for exoplayer playing status //
    //////////////////////////////////////////
    @Subscribe
    public void onLanguageChangeEvent(LanguageChangeEvent event) {
        // Rebuilds the now-playing channel label after a language switch, using the newly
        // localized resources, then replays the current player status so the status text is also
        // re-translated. Without a binder the label is simply cleared.
        if (localBinder != null) {
            LiveData liveData = localBinder.getCurrentLiveData();
            if (liveData != null) {
                // getIdentifier returns 0 when no such string exists; for a channelId of abc it
                // looks up shortcut_long_abc and otherwise falls back to formatting company and
                // channel names.
                int strId = getResources().getIdentifier("shortcut_long_" + liveData.channelId, "string", this.getPackageName());
                if (strId == 0) {
                    playingChannelTextView.setText(getString(R.string.now_playing_channel_name,
                            ChannelConst.getCompanyNameByStationId(getResources(), liveData.channelId),
                            ChannelConst.getChannelNameByStationId(getResources(), liveData.channelId)));
                } else {
                    playingChannelTextView.setText(getString(strId));
                }
            } else {
                playingChannelTextView.setText("");
            }
            ExoPlayerStatusUpdateEvent exoPlayerStatusUpdateEvent = new ExoPlayerStatusUpdateEvent();
            exoPlayerStatusUpdateEvent.playerStatus = localBinder.getPlayerStatus();
            exoPlayerStatusUpdateEvent.animated = false;
            onExoPlayerStatusUpdate(exoPlayerStatusUpdateEvent);
        } else {
            playingChannelTextView.setText("");
        }
    }

    /**
     * Handles play or stop requests posted by other components. Events without a channelId are
     * ignored. STOP stops the service; any other action plays the attached LiveData, which
     * playLiveData ignores when null.
     */
    @Subscribe
    public void onLiveChannelActionEvent(LiveChannelActionEvent event) {
        if (event.channelId != null) {
           LiveData data = event.liveData;
           if (event.action == LiveChannelActionEvent.Action.STOP) {
               stopPlayService();
           } else {
               playLiveData(data);
           }
        }
    }

    /**
     * Single handler for player state, called from the bus and directly from the binder connection
     * and language change. It updates the status text and the spinner or stop icon, refreshes the
     * channel label and hides the bar on stop.
     */
    @Subscribe
    public void onExoPlayerStatusUpdate(ExoPlayerStatusUpdateEvent event) {
        Log.d("MainActivityEPSU",event.toString());
        // Buffering shows the spinner in place of the stop circle. Ready shows the stop circle
        // and the bar without animation. Any other value clears the status text.
        if (event.playerStatus == Player.STATE_BUFFERING) {
            playerStatusTextView.setText(R.string.buffering);
            progressBarAroundStop.setVisibility(View.VISIBLE);
            stopCircle.setVisibility(View.GONE);
            showPlayingUI(event.animated);
        } else if (event.playerStatus == Player.STATE_READY) {
            playerStatusTextView.setText(R.string.playing);
            progressBarAroundStop.setVisibility(View.INVISIBLE);
            stopCircle.setVisibility(View.VISIBLE);
            // READY always shows the bar without animation, since BUFFERING or startPlayService
            // will normally have slid it in already.
            showPlayingUI(false);
        } else {
            playerStatusTextView.setText("");
            progressBarAroundStop.setVisibility(View.INVISIBLE);
            stopCircle.setVisibility(View.VISIBLE);
        }
        if (localBinder != null) {
            LiveData liveData = localBinder.getCurrentLiveData();
            // Use the localized long shortcut name when one exists
            if (liveData != null) {
                // Same label lookup as in onLanguageChangeEvent: a localized long name when such a
                // string exists, otherwise a company-plus-channel format.
                int strId = getResources().getIdentifier("shortcut_long_" + liveData.channelId,"string",this.getPackageName());
                if (strId == 0) {
                    playingChannelTextView.setText(getString(R.string.now_playing_channel_name,
                            ChannelConst.getCompanyNameByStationId(getResources(), liveData.channelId),
                            ChannelConst.getChannelNameByStationId(getResources(), liveData.channelId)));
                } else {
                    playingChannelTextView.setText(getString(strId));
                }
            } else {
                playingChannelTextView.setText("");
            }
        } else {
            playingChannelTextView.setText("");
        }
        // STATUS_STOPPED is the only one that hides the bar. The bottom margin is reset as the
        // slide-down starts, after a slide-up still running is cancelled, so content reclaims the
        // space at once.
        if (event.playerStatus == LivePlayingService.STATUS_STOPPED) {
            // Re-broadcasts the stop to bus subscribers so views other than this bar also reset
            // when the service stops by itself.
            EventBus.getDefault().post(new StopPlayingEvent());
            hidePlayingUI(event.animated);
            updateFrameMargin(0);
        }
    }

    /**
     * Sets the bottom margin of the content container, preferring the phone container and falling
     * back to the tablet outer one. The bar height reserves room under the bar and 0 gives it
     * back. The layout params are cast to FrameLayout.LayoutParams, so this relies on the
     * container sitting inside a FrameLayout.
     */
    private void updateFrameMargin(int bottomMarginHeight) {
        FrameLayout frameLayout = findViewById(R.id.mobileFragmentContainer);
        if (frameLayout == null) {
            frameLayout = findViewById(R.id.tabletOuterContainer);
        }
        if (frameLayout != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)frameLayout.getLayoutParams();
            layoutParams.bottomMargin = bottomMarginHeight;
            frameLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns the service's current LiveData, or null when not bound or not yet connected.
     */
    @Override
    public LiveData getCurrentLiveData() {
        return localBinder != null ? localBinder.getCurrentLiveData() : null;
    }

    /**
     * Receives the buttons of the channel-removal notice dialog shown in onCreate; the positive
     * and neutral buttons only close it.
     */
    @Override
    public void buttonClicked(DialogInterface dialog, int which) {
        // The negative button opens the channel removal notice
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .enableUrlBarHiding()
                    .setShowTitle(true)
                    .setToolbarColor(ResourcesCompat.getColor(getResources(), R.color.main_color, null)).build();
            customTabsIntent.launchUrl(this, Uri.parse("https://radio-schedule.example/channel-removal-notice.html"));
        }
    }

    /**
     * On the notification request code, any waiting play request is started whatever the grant
     * result, so the user's tap is never lost. The pending value is then cleared so it cannot
     * replay. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,  int[] grantResults) {
        switch (requestCode) {
            case REQ_CODE_NOTIFICATION_PERMISSION:
                if (pendingPlayData != null) {
                    startPlayService(pendingPlayData);
                }
                pendingPlayData = null;
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Called when the user answers the quick-control dialog; the system permission request runs
     * only on API 33 and up, matching the check that showed the dialog.
     */
    @Override
    public void onResponded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, REQ_CODE_NOTIFICATION_PERMISSION);
        }
    }
}
