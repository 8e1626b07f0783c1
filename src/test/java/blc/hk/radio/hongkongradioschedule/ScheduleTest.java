/*
 * Tests one channel's schedule screen, built from JSON given out of order. It checks sorting,
 * grouping under date headers, the view types of past, airing and future programs, and the initial
 * scroll near the airing one. Times and dates must follow GMT+8 whatever the device zone. The date
 * list and sticky header jump between days, and empty, failed and offline loads show their
 * overlays. Helpers turn the adapter into a list of program names and date markers so positions
 * can be compared.
 */
package blc.hk.radio.hongkongradioschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import blc.hk.radio.hongkongradioschedule.Classes.ProgramObject;
import blc.hk.radio.hongkongradioschedule.NewElement.MainActivity;
import blc.hk.radio.hongkongradioschedule.NewElement.ProgramsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed screen size keeps the number of visible rows the same on every run, which the scroll
 * checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ScheduleTest extends AppTestBase {
    /** The start of the hour we are in; GMT+8 is a whole number of hours from UTC. */
    static final long THIS_HOUR = System.currentTimeMillis() / HOUR * HOUR;

    /** Given out of order: `earlier` short programs, then Before, Now (this hour) and After, then `later` a day on. */
    static String scheduleJson(int earlier, int later) {
        List<String> programs = new ArrayList<>();
        for (int i = 0; i < earlier; i++) {
            // Early programs are 2 minutes (120,000 ms) each and run back to back up to one hour
            // before THIS_HOUR. With earlier = 3, i = 0 starts 6 minutes before that point and i =
            // 2 ends at it, where Before begins.
            long start = THIS_HOUR - HOUR - (earlier - i) * 120_000L;
            programs.add(program("radio1", "早" + i, "Early " + i, null, start, start + 120_000L));
        }
        for (int i = 0; i < later; i++) {
            // Tomorrow i runs one hour starting 24 + i hours after THIS_HOUR, so each falls on a
            // later GMT+8 day than the rest.
            programs.add(program("radio1", "明日" + i, "Tomorrow " + i, null, THIS_HOUR + 24 * HOUR + i * HOUR, THIS_HOUR + 25 * HOUR + i * HOUR));
        }
        // Now, Before and After come last and in mixed order, so only the screen's sorting puts
        // them in time order.
        programs.add(program("radio1", "現在", "Now", "Host Now", THIS_HOUR, THIS_HOUR + HOUR));
        programs.add(program("radio1", "之前", "Before", null, THIS_HOUR - HOUR, THIS_HOUR));
        programs.add(program("radio1", "之後", "After", null, THIS_HOUR + HOUR, THIS_HOUR + 2 * HOUR));
        return "[" + String.join(",", programs) + "]";
    }

    static String clock(long time, boolean twelveHour) {
        // Hours since the epoch plus 8 give the GMT+8 hour of the day. For example, 16:00 UTC
        // gives (16 + 8) % 24 = 0, shown as 12:00 AM or 00:00. Minutes are written as :00, so the
        // time must fall on the hour.
        int hour = (int) ((time / HOUR + 8) % 24);
        return twelveHour ? String.format("%d:00 %s", hour % 12 == 0 ? 12 : hour % 12, hour < 12 ? "AM" : "PM") : String.format("%02d:00", hour);
    }

    private MainActivity launchWithSchedule(String schedule) {
        server.answer("/current", currentJson(System.currentTimeMillis())).answer("/station/radio1", schedule);
        MainActivity activity = launch();
        waitForCurrentPrograms();
        return activity;
    }

    private static List<Object> rows(RecyclerView list) {
        // Date rows become "date:" plus the item's string, so they can be told apart from English
        // program names.
        ProgramsFragment.ProgramsAdapter adapter = (ProgramsFragment.ProgramsAdapter) list.getAdapter();
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            rows.add(item instanceof ProgramObject ? ((ProgramObject) item).name.engString : "date:" + item);
        }
        return rows;
    }

    private static int type(RecyclerView list, String program) {
        // Returns the view type of the first row with that name; an absent name gives index -1.
        return list.getAdapter().getItemViewType(rows(list).indexOf(program));
    }

    @Test
    public void scheduleIsSortedGroupedByDayAndHighlightsWhatIsAiring() {
        launchWithSchedule(scheduleJson(20, 2));
        RecyclerView list = openSchedule(4);

        List<Object> rows = rows(list);
        assertTrue(rows.toString(), rows.get(0).toString().startsWith("date:"));
        assertTrue(rows.indexOf("Before") < rows.indexOf("Now") && rows.indexOf("Now") < rows.indexOf("After"));
        assertTrue(rows.get(rows.indexOf("Tomorrow 0") - 1).toString().startsWith("date:"));
        assertEquals("Tomorrow 1", rows.get(rows.size() - 1));
        // Before has ended, Now is airing and After is still to come.
        assertEquals(ProgramsFragment.ProgramsAdapter.VIEWTYPE_OUTDATED_PROGRAM, type(list, "Before"));
        assertEquals(ProgramsFragment.ProgramsAdapter.VIEWTYPE_HIGHLIGHT_PROGRAM, type(list, "Now"));
        assertEquals(ProgramsFragment.ProgramsAdapter.VIEWTYPE_PROGRAM, type(list, "After"));

        View now = list.findViewHolderForAdapterPosition(rows.indexOf("Now")).itemView;
        assertEquals(clock(THIS_HOUR, true) + " - " + clock(THIS_HOUR + HOUR, true), text(now, R.id.time_tv));
        assertEquals("Host Now", text(now, R.id.host_tv));
        int firstShown = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        // The list opens scrolled so that the airing row is the second or third visible row.
        assertTrue(firstShown + " " + rows.indexOf("Now"), firstShown >= rows.indexOf("Now") - 2 && firstShown < rows.indexOf("Now"));
    }

    @Test
    public void dateHeaderShowsTheGmt8DayWhateverTheDeviceZone() {
        java.util.TimeZone deviceZone = java.util.TimeZone.getDefault();
        // A zone on another day than GMT+8 now: 19 hours behind it before 18:00 there, 6 ahead after.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone((THIS_HOUR / HOUR + 8) % 24 < 18 ? "GMT-11" : "GMT+14"));
        try {
            launchWithSchedule("[" + program("radio1", "現在", "Now", null, THIS_HOUR, THIS_HOUR + HOUR) + "]");
            String header = text(openSchedule(4).findViewHolderForAdapterPosition(0).itemView, R.id.dateTextView);
            java.text.SimpleDateFormat weekday = new java.text.SimpleDateFormat("EEEE", java.util.Locale.US);
            weekday.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
            // The header must name the GMT+8 weekday in US English.
            assertTrue(header, header.contains(weekday.format(THIS_HOUR)));
        } finally {
            // Restored in finally, so a failed assertion does not leave the zone changed for later
            // tests.
            java.util.TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void dateListJumpsToTheChosenDayAndBackReturnsToTheList() {
        launchWithSchedule(scheduleJson(0, 30));
        RecyclerView list = openSchedule(4);
        // Tomorrow's header sits just above its first program.
        int tomorrowHeader = rows(list).indexOf("Tomorrow 0") - 1;

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView days = dialog.getListView();
        // The date dialog lists one entry per date header in the schedule.
        assertEquals(rows(list).stream().filter(row -> row.toString().startsWith("date:")).count(), days.getCount());
        // Tomorrow's dialog index is the number of date headers above its header.
        int tomorrow = (int) rows(list).subList(0, tomorrowHeader).stream().filter(row -> row.toString().startsWith("date:")).count();
        shadowOf(days).performItemClick(tomorrow);
        // Choosing a day scrolls the list until that day's header is the first visible row.
        waitUntil(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == tomorrowHeader);

        View sticky = fragment("PROGRAMS_FRAGMENT").getView().findViewById(R.id.stickyHeader);
        // Once the list scrolls past the header, the sticky header must show the same date, and
        // clicking it must open a new date dialog.
        list.scrollBy(0, 200);
        idle();
        assertEquals(rows(list).get(tomorrowHeader), "date:" + text(sticky, R.id.dateTextView));
        sticky.performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());

        ShadowDialog.getLatestDialog().dismiss();
        // Back from the schedule returns to the station list without finishing the activity.
        controller.get().onBackPressed();
        idle();
        assertNull(fragment("PROGRAMS_FRAGMENT"));
        assertTrue(!controller.get().isFinishing());
        assertEquals(View.VISIBLE, stationList().getVisibility());
    }

    @Test
    public void rowsWalkAcrossDaysOfDifferentSizes() {
        // Start of the next GMT+8 day in UTC milliseconds: shift by 8 hours, round up to a whole
        // day, shift back. A1 to A3 at +1 to +4 h, B at +25 h and C0 and C at +49 and +50 h then
        // fall on three consecutive days.
        long midnight = ((System.currentTimeMillis() + 8 * HOUR) / (24 * HOUR) + 1) * 24 * HOUR - 8 * HOUR;
        String schedule = "[" + String.join(",",
                program("radio1", "c", "C", null, midnight + 50 * HOUR, midnight + 51 * HOUR),
                program("radio1", "a1", "A1", null, midnight + HOUR, midnight + 2 * HOUR),
                program("radio1", "b", "B", null, midnight + 25 * HOUR, midnight + 26 * HOUR),
                program("radio1", "a2", "A2", null, midnight + 2 * HOUR, midnight + 3 * HOUR),
                program("radio1", "a3", "A3", null, midnight + 3 * HOUR, midnight + 4 * HOUR),
                program("radio1", "c0", "C0", null, midnight + 49 * HOUR, midnight + 50 * HOUR)) + "]";
        launchWithSchedule(schedule);
        RecyclerView list = openSchedule(4);

        List<Object> rows = rows(list);
        assertEquals(List.of("A1", "A2", "A3", "B", "C0", "C"), rows.stream().filter(row -> !row.toString().startsWith("date:")).collect(java.util.stream.Collectors.toList()));
        // Headers land at 0, 4 and 6: three A programs follow the first header, one B the second
        // and two C the third.
        assertEquals(List.of(0, 4, 6), java.util.stream.IntStream.range(0, rows.size()).filter(i -> rows.get(i).toString().startsWith("date:")).boxed().collect(java.util.stream.Collectors.toList()));
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(rows.get(i).toString().startsWith("date:") ? ProgramsFragment.ProgramsAdapter.VIEWTYPE_DATE : ProgramsFragment.ProgramsAdapter.VIEWTYPE_PROGRAM, list.getAdapter().getItemViewType(i));
        }
        // Each header differs from its neighbours, so the three groups are different days.
        assertTrue(rows.get(4).toString(), !rows.get(0).equals(rows.get(4)) && !rows.get(4).equals(rows.get(6)));
    }

    @Test
    public void offlineShowsTheNoNetworkOverlayAndAnEmptyOrFailedScheduleTheErrorOverlay() {
        // An empty array must show the error overlay.
        launchWithSchedule("[]");
        openSchedule(4);
        assertEquals(View.VISIBLE, fragment("PROGRAMS_FRAGMENT").getView().findViewById(R.id.error_container).getVisibility());
        controller.get().onBackPressed();
        idle();

        // The server has no schedule for radio2 and answers 404.
        openSchedule(5);
        assertEquals(View.VISIBLE, fragment("PROGRAMS_FRAGMENT").getView().findViewById(R.id.error_container).getVisibility());
        controller.get().onBackPressed();
        idle();

        // With no active network, the third schedule shows the no-network overlay and hides the
        // error overlay.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openSchedule(6);
        View schedule = fragment("PROGRAMS_FRAGMENT").getView();
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.no_net_container).getVisibility());
        assertEquals(View.GONE, schedule.findViewById(R.id.error_container).getVisibility());
    }
}
