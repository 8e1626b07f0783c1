/*
 * Opens one program from a channel's schedule and checks the detail screen: title, host, a
 * spelled-out duration, and start and end times matching the schedule row. It then returns with
 * the toolbar's back arrow. The device zone is moved to GMT-5 for the test and restored
 * afterwards, so the screen must not format times in the device zone.
 */
package blc.hk.radio.hongkongradioschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ProgramDetailTest extends AppTestBase {
    /**
     * Captured when the test instance is built, before the test changes the default zone.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void detailShowsTheProgramAndItsBackArrowReturnsToTheSchedule() {
        // A phone far from GMT+8: the detail must still show the row's GMT+8 times.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-5"));
        // Rounding down gives a whole-hour start. The program lasts 90 × 60,000 ms, which the
        // screen must show as 1 hour 30 minutes.
        long start = System.currentTimeMillis() / HOUR * HOUR;
        server.answer("/current", currentJson(System.currentTimeMillis()))
                .answer("/station/radio1", "[" + program("radio1", "長節目", "Long Show", "Host A", start, start + 90 * 60_000L) + "]");
        launch();
        waitForCurrentPrograms();
        // Position 1 is the first program, below the date header at position 0.
        View row = openSchedule(4).findViewHolderForAdapterPosition(1).itemView;
        String rowTimes = text(row, R.id.time_tv);
        row.performClick();
        idle();

        View detail = fragment("ProgramDetailFragment").getView();
        assertEquals("Long Show", text(detail, R.id.programTitleTextView));
        assertEquals("Host A", text(detail, R.id.programHostTextView));
        assertEquals("1 hour 30 minutes", text(detail, R.id.programDurationTextView));
        assertEquals(rowTimes, text(detail, R.id.programStartTimeTextView) + " - " + text(detail, R.id.programEndTimeTextView));

        clickNavigation((Toolbar) detail.findViewById(R.id.toolbar));
        // Back removes the detail fragment and leaves the schedule fragment with its view.
        assertNull(fragment("ProgramDetailFragment"));
        assertNotNull(fragment("PROGRAMS_FRAGMENT").getView());
    }
}
