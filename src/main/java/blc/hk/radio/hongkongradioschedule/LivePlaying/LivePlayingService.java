/*
 * Plays a channel's live stream, chosen by a LiveData carried in a start intent, and drops it on a
 * stop intent, a player error or a failed lookup. Direct channels play their stream URL at once.
 * Two-pass channels first fetch a page with OkHttp on its own threads, pull the stream URL out
 * with the channel's regex, then go back to the main thread through mainHandler before playing.
 * playerStatus and currentLiveData are kept here, read by bound clients through LocalBinder and
 * announced on the default EventBus.
 */
package blc.hk.radio.hongkongradioschedule.LivePlaying;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import blc.hk.radio.hongkongradioschedule.ChannelConst;
import blc.hk.radio.hongkongradioschedule.Classes.LiveData;
import blc.hk.radio.hongkongradioschedule.Classes.LiveMode;
import blc.hk.radio.hongkongradioschedule.Event.CurrentLiveDataUpdateEvent;
import blc.hk.radio.hongkongradioschedule.Event.ExoPlayerStatusUpdateEvent;
import blc.hk.radio.hongkongradioschedule.Helper.LanguageHelper;
import blc.hk.radio.hongkongradioschedule.NewElement.MainActivity;
import blc.hk.radio.hongkongradioschedule.R;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import java.io.IOException;
import java.util.Objects;
import java.util.regex.Matcher;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Plays one channel's live stream at a time, as a foreground service with a notification that
 * carries a stop action. Each player state change is posted as an ExoPlayerStatusUpdateEvent;
 * status 5 means nothing plays.
 */
public class LivePlayingService extends Service {
    private static final String LIVE_ACTION_START = "LIVE_ACTION_START";
    private static final String LIVE_ACTION_STOP = "LIVE_ACTION_STOP";
    /**
     * Extra under which the start intent carries the LiveData, read back with
     * getSerializableExtra.
     */
    private static final String KEY_LIVE_DATA = "KEY_LIVE_DATA";
    /**
     * ExoPlayer's own playback states run from 1 to 4, so 5 cannot be mistaken for one of them.
     */
    public static final int STATUS_STOPPED = 5;

    private static final String NOTIFICATION_CHANNEL_ID = "LIVE_PLAYING";
    private static final int NOTIFICATION_ID = 1;

    private final LocalBinder localBinder = new LocalBinder();
    /**
     * Brings OkHttp callbacks back to the main thread, where the player is built and
     * currentLiveData is compared.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first two-pass start and reused for later ones.
     */
    private OkHttpClient okHttpClient;
    private ExoPlayer player;
    /**
     * Null while nothing is selected; onStreamUrlResolved compares it by reference to drop stale
     * results.
     */
    private LiveData currentLiveData;
    private int playerStatus = STATUS_STOPPED;

    /**
     * Gives in-process clients read access to the service's current status and channel.
     */
    public class LocalBinder extends Binder {
        public int getPlayerStatus() {
            return playerStatus;
        }

        public LiveData getCurrentLiveData() {
            return currentLiveData;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return localBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one with any other action, does nothing.
        if (intent != null && LIVE_ACTION_START.equals(intent.getAction())) {
            LiveData liveData = (LiveData) intent.getSerializableExtra(KEY_LIVE_DATA);
            // A start intent without a LiveData extra is ignored.
            if (liveData != null) {
                startLive(liveData);
            }
        } else if (intent != null && LIVE_ACTION_STOP.equals(intent.getAction())) {
            stopLive();
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    private void startLive(final LiveData liveData) {
        // Stops any previous channel before the new one is chosen, so two players never run
        // together.
        releasePlayer();
        // Set before the request goes out, so a later start or a stop makes this request's result
        // stale.
        currentLiveData = liveData;
        startForeground(NOTIFICATION_ID, buildNotification(liveData));
        // The event has no payload; subscribers read the new channel through the binder.
        EventBus.getDefault().post(new CurrentLiveDataUpdateEvent());

        if (liveData.liveMode == LiveMode.DIRECT) {
            play(liveData.liveStreamUrl);
            return;
        }
        // Two-pass: the stream URL is taken out of the first-pass page with the channel's regex.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        Request request = new Request.Builder().url(liveData.firstPassUrl).build();
        // Both callbacks run on OkHttp's threads, not the main thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onStreamUrlResolved(liveData, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String streamUrl = null;
                // A non-2xx reply or a missing pattern leaves streamUrl null, which stops
                // playback.
                if (response.isSuccessful() && liveData.pattern != null) {
                    Matcher matcher = liveData.pattern.matcher(Objects.requireNonNull(response.body()).string());
                    if (matcher.find()) {
                        streamUrl = matcher.groupCount() > 0 ? matcher.group(1) : matcher.group();
                    }
                }
                // Releases the connection; the body has already been read into a string.
                response.close();
                onStreamUrlResolved(liveData, streamUrl);
            }
        });
    }

    /**
     * Called off the main thread. A result for a channel that is no longer the current one is
     * dropped; no URL stops playback.
     */
    private void onStreamUrlResolved(final LiveData liveData, final String streamUrl) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A stop in between sets currentLiveData to null, so its result is dropped here
                // too.
                if (liveData != currentLiveData) {
                    return;
                }
                if (streamUrl == null) {
                    stopLive();
                } else {
                    play(streamUrl);
                }
            }
        });
    }

    private void play(String streamUrl) {
        // No release here: startLive has already released the previous player before calling this,
        // directly or through onStreamUrlResolved.
        player = new ExoPlayer.Builder(this).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // Each state change is stored for the binder and posted as an event.
                postPlayerStatus(playbackState);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                error.printStackTrace();
                // Any playback error tears down the whole service, not just the player.
                stopLive();
            }
        });
        player.setMediaItem(MediaItem.fromUri(streamUrl));
        player.setPlayWhenReady(true);
        player.prepare();
    }

    private void stopLive() {
        releasePlayer();
        currentLiveData = null;
        // Status 5 is posted before the channel change, so subscribers see playback stopped first.
        postPlayerStatus(STATUS_STOPPED);
        EventBus.getDefault().post(new CurrentLiveDataUpdateEvent());
        // true also removes the notification.
        stopForeground(true);
        stopSelf();
    }

    /**
     * Can be called when no player exists, as onDestroy and startLive do.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void postPlayerStatus(int status) {
        playerStatus = status;
        ExoPlayerStatusUpdateEvent event = new ExoPlayerStatusUpdateEvent();
        event.playerStatus = status;
        EventBus.getDefault().post(event);
    }

    private Notification buildNotification(LiveData liveData) {
        // The notification follows the language chosen in the app, not only the system's.
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.setLocale(LanguageHelper.getLocale(this));
        Context localized = createConfigurationContext(configuration);

        // Notification channels exist only from API 26; creating an existing one again leaves it
        // as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    localized.getString(R.string.live_playback), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // FLAG_IMMUTABLE exists only from API 23.
        int immutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        Intent stopIntent = new Intent(this, LivePlayingService.class).setAction(LIVE_ACTION_STOP);
        // FLAG_UPDATE_CURRENT keeps a single stop PendingIntent, updated on each rebuild.
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, immutable | PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent openPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), immutable);

        // The title joins the company and channel names looked up by channelId; setOngoing keeps
        // the notification from being swiped away while playing.
        return new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_play_circle_outline_blue_24dp)
                .setContentTitle(localized.getString(R.string.now_playing_channel_name,
                        ChannelConst.getCompanyNameByStationId(localized.getResources(), liveData.channelId),
                        ChannelConst.getChannelNameByStationId(localized.getResources(), liveData.channelId)))
                .setContentText(localized.getString(R.string.live_playback))
                .setContentIntent(openPendingIntent)
                .setOngoing(true)
                .addAction(0, localized.getString(R.string.stop), stopPendingIntent)
                .build();
    }
}
