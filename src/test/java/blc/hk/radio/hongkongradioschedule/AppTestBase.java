package blc.hk.radio.hongkongradioschedule;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import blc.hk.radio.hongkongradioschedule.LivePlaying.LivePlayingService;
import blc.hk.radio.hongkongradioschedule.NewElement.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/**
 * Test helper: starts MainActivity as the system would, with LivePlayingService's binder
 * registered and the intents started for it handed on, against a TestServer on serverUrl's port.
 * The screen is tall enough for the whole station list to be laid out.
 */
@Config(qualifiers = "w360dp-h2000dp")
public abstract class AppTestBase {
    public static final long HOUR = 3600_000L;

    protected Application app;
    protected TestServer server;
    protected LivePlayingService service;
    protected ActivityController<MainActivity> controller;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new TestServer();
    }

    /** A test's last activity and fragments are never destroyed, so stay registered on the default EventBus: a new one for each test. */
    @After
    public void tearDownApp() throws Exception {
        server.close();
        java.lang.reflect.Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
    }

    /** A /current answer: radio1 is direct, radio2 two-pass, pth disabled, the others without live data. */
    protected String currentJson(long now) {
        StringBuilder data = new StringBuilder();
        String[] stations = {"radio1", "radio2", "radio3", "radio4", "radio5", "pth", "997", "MF"};
        for (String station : stations) {
            if (data.length() > 0) data.append(',');
            data.append(program(station, "節目" + station, "Show " + station, "Host " + station, now - HOUR, now + HOUR));
        }
        return "{\"data\":[" + data + "],\"live\":{"
                + "\"radio1\":{\"android_live_enabled\":true,\"android_live_mode\":\"direct\",\"android_live_stream_url\":\"" + server.url("stream/radio1") + "\"},"
                + "\"radio2\":{\"android_live_enabled\":true,\"android_live_mode\":\"two_pass\",\"android_live_1st_url\":\"" + server.url("firstpass/radio2") + "\",\"android_live_regex\":\"src='([^']+)'\"},"
                + "\"pth\":{\"android_live_enabled\":false,\"android_live_mode\":\"direct\",\"android_live_stream_url\":\"" + server.url("stream/pth") + "\"}}}";
    }

    protected static String program(String station, String cname, String ename, String host, long start, long end) {
        java.util.Calendar day = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+8"));
        day.setTimeInMillis(start);
        return "{\"station\":\"" + station + "\",\"cname\":\"" + cname + "\""
                + (ename == null ? "" : ",\"ename\":\"" + ename + "\"")
                + (host == null ? "" : ",\"host\":\"" + host + "\"")
                + ",\"startts\":" + start + ",\"endts\":" + end
                + ",\"year\":" + day.get(java.util.Calendar.YEAR) + ",\"month\":" + (day.get(java.util.Calendar.MONTH) + 1)
                + ",\"day\":" + day.get(java.util.Calendar.DAY_OF_MONTH) + "}";
    }

    protected MainActivity launch() {
        return launch(new Intent(app, MainActivity.class));
    }

    protected MainActivity launch(Intent intent) {
        if (service == null) {
            service = Robolectric.buildService(LivePlayingService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LivePlayingService.class), service.onBind(null));
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    protected MainActivity recreate() {
        controller.recreate();
        idle();
        return controller.get();
    }

    /** Hands the intents started for LivePlayingService on to it, as the system would. */
    protected void deliverServiceIntents() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 1);
        }
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, and lets the clock on, until the condition holds (10 s at most). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected Fragment fragment(String tag) {
        return controller.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected RecyclerView stationList() {
        return controller.get().findViewById(R.id.stationsRecyclerView);
    }

    protected View stationRow(int position) {
        RecyclerView list = stationList();
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays a list out 4000 px tall, so that all its rows are bound, whatever the screen. */
    static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the schedule of the channel in the given list row, as a tap on it does. */
    protected RecyclerView openSchedule(int row) {
        stationRow(row).findViewById(R.id.channelClickContainer).performClick();
        idle();
        View schedule = fragment("PROGRAMS_FRAGMENT").getView();
        waitUntil(() -> schedule.findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE
                || schedule.findViewById(R.id.no_net_container).getVisibility() == View.VISIBLE
                || schedule.findViewById(R.id.error_container).getVisibility() == View.VISIBLE);
        return schedule.findViewById(R.id.recyclerView);
    }

    /** Clicks the toolbar's navigation (back) button. */
    protected static void clickNavigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                child.performClick();
            }
        }
        idle();
    }

    /** Waits until the station list has its current programs. */
    protected void waitForCurrentPrograms() {
        waitUntil(() -> !text(stationRow(4), R.id.currentProgram).equals(app.getString(R.string.loading_current_program)));
    }
}
