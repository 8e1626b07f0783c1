/*
 * Plays live channels end to end against a stub server that serves silent WAV audio. Playback
 * starts from a row tap, the schedule toolbar button or a posted LiveChannelActionEvent, and the
 * tests wait for the stream request and the now-playing bar. Stopping goes through the bar's stop
 * button, the notification's first action or a STOP event. Service intents are delivered by hand
 * after each start or stop. Without the granted permission, the notification explainer appears
 * first, so launchAndTapPlay answers it before returning.
 */
package blc.hk.radio.hongkongradioschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.app.Notification;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import blc.hk.radio.hongkongradioschedule.Classes.LiveChannelActionEvent;
import blc.hk.radio.hongkongradioschedule.Classes.LiveData;
import blc.hk.radio.hongkongradioschedule.DialogFragment.QuickControlDialogFragment;
import blc.hk.radio.hongkongradioschedule.NewElement.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTestBase {

    /** One second of silence as a WAV file: 8 kHz, mono, 16-bit PCM. */
    static byte[] wav() {
        // 16000 bytes = 8000 samples per second × 2 bytes per sample × 1 second.
        int dataBytes = 16000;
        // The 44 bytes are the RIFF/WAVE header with a 16-byte fmt chunk. WAV fields are
        // little-endian, so the order is set before any putInt.
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(44 + dataBytes).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts what follows its own 8 bytes: 36 header bytes plus the data. Then
        // come format 1 (PCM), 1 channel, 8000 Hz, 16000 bytes per second, 2-byte blocks and 16
        // bits per sample.
        buffer.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataBytes);
        // The data bytes stay zero from allocate, which is silence in 16-bit PCM.
        return buffer.array();
    }

    /**
     * Launches with current programs, taps the given row's play button and answers the permission
     * flow. The returned activity has had its playback start intent delivered.
     */
    private MainActivity launchAndTapPlay(int row) {
        server.answer("/current", currentJson(System.currentTimeMillis()));
        MainActivity activity = launch();
        waitForCurrentPrograms();
        stationRow(row).findViewById(R.id.playLiveButton).performClick();
        idle();
        // Android 13+: the explainer first; the channel starts once the permission is answered.
        DialogFragment explainer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(QuickControlDialogFragment.TAG);
        assertNotNull(explainer);
        // Until the explainer is answered, no stream may have been requested.
        assertTrue(server.requests.stream().noneMatch(path -> path.startsWith("/stream")));
        ((AlertDialog) explainer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button must lead to a runtime request for POST_NOTIFICATIONS.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The result is delivered by hand with request code 23. A denial must still let the
        // channel start.
        activity.onRequestPermissionsResult(23, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        // Playback runs in a service, whose start intents only take effect once delivered here.
        deliverServiceIntents();
        return activity;
    }

    @Test
    public void directChannelPlaysFromItsRowAndStopsFromTheBar() {
        server.answer("/stream/radio1", wav());
        MainActivity activity = launchAndTapPlay(4);

        // Polls until the stream has been requested and the bar names the channel.
        waitUntil(() -> server.requests.contains("/stream/radio1") && text(activity.findViewById(R.id.now_playing_view), R.id.playingChannel).equals("RTHK Radio 1"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.now_playing_view).getVisibility());
        // While the channel plays, the row's play button shows an animation drawable.
        assertTrue(((ImageView) stationRow(4).findViewById(R.id.playLiveButton)).getDrawable() instanceof AnimationDrawable);
        String status = text(activity.findViewById(R.id.now_playing_view), R.id.playerStatus);
        // Either status is accepted, since the player may still be buffering when checked.
        assertTrue(status, status.equals("Buffering") || status.equals("Playing"));

        activity.findViewById(R.id.stopButtonContainer).performClick();
        // The stop click sends a service intent that must be delivered before the bar can hide.
        deliverServiceIntents();
        waitUntil(() -> activity.findViewById(R.id.now_playing_view).getVisibility() == View.INVISIBLE);
        assertFalse(((ImageView) stationRow(4).findViewById(R.id.playLiveButton)).getDrawable() instanceof AnimationDrawable);
        // After stopping, the bar is made INVISIBLE and its channel text is cleared.
        assertEquals("", text(activity.findViewById(R.id.now_playing_view), R.id.playingChannel));
    }

    @Test
    public void twoPassChannelPlaysTheUrlItsRegexFindsInTheFirstPassPage() {
        // The first-pass page embeds the stream URL in an audio tag; the channel's regex must find
        // it, and the player must fetch that URL.
        server.answer("/firstpass/radio2", "<audio src='" + server.url("stream/radio2-live") + "'></audio>")
                .answer("/stream/radio2-live", wav());
        MainActivity activity = launchAndTapPlay(5);

        waitUntil(() -> server.requests.contains("/stream/radio2-live"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.now_playing_view).getVisibility());
    }

    @Test
    public void twoPassChannelWhosePageHasNoStreamUrlStops() {
        // A page with no match must end playback without any stream request.
        server.answer("/firstpass/radio2", "<p>off air</p>");
        MainActivity activity = launchAndTapPlay(5);

        waitUntil(() -> activity.findViewById(R.id.now_playing_view).getVisibility() == View.INVISIBLE);
        assertTrue(server.requests.contains("/firstpass/radio2"));
        assertTrue(server.requests.stream().noneMatch(path -> path.startsWith("/stream")));
    }

    @Test
    public void scheduleToolbarPlaysAndTheNotificationStopActionStops() throws Exception {
        // With the permission already granted, no explainer stands between the toolbar action and
        // playback.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // An empty array is enough for the schedule screen to open with its toolbar.
        server.answer("/current", currentJson(System.currentTimeMillis())).answer("/station/radio1", "[]").answer("/stream/radio1", wav());
        MainActivity activity = launch();
        waitForCurrentPrograms();
        openSchedule(4);
        Menu menu = ((Toolbar) fragment("PROGRAMS_FRAGMENT").getView().findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.actionBarPlayButton).isVisible());

        menu.performIdentifierAction(R.id.actionBarPlayButton, 0);
        deliverServiceIntents();
        waitUntil(() -> server.requests.contains("/stream/radio1"));
        // While the channel plays, the toolbar shows the playing item in place of the play button.
        assertTrue(menu.findItem(R.id.actionBarPlayingItem).isVisible());
        assertFalse(menu.findItem(R.id.actionBarPlayButton).isVisible());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The foreground notification is titled with the station and channel name.
        assertEquals("RTHK Radio 1", notification.extras.getString(Notification.EXTRA_TITLE));

        // Sending the first action's PendingIntent must stop playback, as the bar's stop button
        // does.
        notification.actions[0].actionIntent.send();
        deliverServiceIntents();
        waitUntil(() -> activity.findViewById(R.id.now_playing_view).getVisibility() == View.INVISIBLE);
        assertFalse(menu.findItem(R.id.actionBarPlayingItem).isVisible());
    }

    @Test
    public void liveChannelActionEventPlaysItsChannelAndStopStopsIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        server.answer("/stream/radio1", wav());
        launch();
        // After a rotation only the new activity answers the event.
        MainActivity activity = recreate();
        // The event carries its own live settings: direct mode with a stream URL on the stub
        // server.
        LiveChannelActionEvent play = new LiveChannelActionEvent();
        play.channelId = "radio1";
        play.liveData = LiveData.fromJSON("radio1", new JSONObject()
                .put("android_live_enabled", true).put("android_live_mode", "direct").put("android_live_stream_url", server.url("stream/radio1")));
        EventBus.getDefault().post(play);
        // Exactly one LIVE_ACTION_START intent shows that a single activity, the recreated one,
        // handled the event.
        assertEquals(1, shadowOf(app).getAllStartedServices().stream().filter(intent -> "LIVE_ACTION_START".equals(intent.getAction())).count());
        deliverServiceIntents();
        waitUntil(() -> server.requests.contains("/stream/radio1"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.now_playing_view).getVisibility());

        LiveChannelActionEvent stop = new LiveChannelActionEvent();
        stop.channelId = "radio1";
        // A STOP event carries only the channel id, without live data.
        stop.action = LiveChannelActionEvent.Action.STOP;
        EventBus.getDefault().post(stop);
        deliverServiceIntents();
        waitUntil(() -> activity.findViewById(R.id.now_playing_view).getVisibility() == View.INVISIBLE);
    }
}
