package blc.hk.radio.hongkongradioschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgramDetailTest extends AppTestBase {

    @Test
    public void detailShowsTheProgramAndItsBackArrowReturnsToTheSchedule() {
        long start = System.currentTimeMillis() / HOUR * HOUR;
        server.answer("/current", currentJson(System.currentTimeMillis()))
                .answer("/station/radio1", "[" + program("radio1", "長節目", "Long Show", "Host A", start, start + 90 * 60_000L) + "]");
        launch();
        waitForCurrentPrograms();
        openSchedule(4).findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();

        View detail = fragment("ProgramDetailFragment").getView();
        assertEquals("Long Show", text(detail, R.id.programTitleTextView));
        assertEquals("Host A", text(detail, R.id.programHostTextView));
        assertEquals("1 hour 30 minutes", text(detail, R.id.programDurationTextView));
        assertFalse(text(detail, R.id.programStartTimeTextView).isEmpty());
        assertFalse(text(detail, R.id.programStartTimeTextView).equals(text(detail, R.id.programEndTimeTextView)));

        clickNavigation((Toolbar) detail.findViewById(R.id.toolbar));
        assertNull(fragment("ProgramDetailFragment"));
        assertNotNull(fragment("PROGRAMS_FRAGMENT").getView());
    }
}
