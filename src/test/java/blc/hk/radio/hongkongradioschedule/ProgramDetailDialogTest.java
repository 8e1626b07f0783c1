/*
 * Shows the program summary dialog for a hand-built ProgramObject and checks its message and two
 * buttons. The neutral button opens a plain-text share and the negative one a calendar insert
 * spanning the program's times. Each button's real intent is read from EXTRA_INTENT of the started
 * activity.
 */
package blc.hk.radio.hongkongradioschedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import blc.hk.radio.hongkongradioschedule.Classes.ProgramObject;
import blc.hk.radio.hongkongradioschedule.NewElement.MainActivity;
import blc.hk.radio.hongkongradioschedule.NewElement.ProgramDetailDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgramDetailDialogTest extends AppTestBase {

    /**
     * idle() lets the fragment transaction run, so getDialog() returns the built dialog.
     */
    private AlertDialog show(MainActivity activity, ProgramObject program) {
        ProgramDetailDialogFragment dialog = ProgramDetailDialogFragment.newInstance(program);
        dialog.show(activity.getSupportFragmentManager(), ProgramDetailDialogFragment.TAG);
        idle();
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void summaryShowsTheProgramSharesItAndAddsItToTheCalendar() throws Exception {
        MainActivity activity = launch();
        ProgramObject program = new ProgramObject(program("radio1", "長節目", "Long Show", "Host A", 1_700_000_000_000L, 1_700_005_400_000L));
        // Channel 201 is the one that appears as Radio 1 in the share text and calendar title
        // below.
        program.channel = 201;
        // The dialog's time line and the shared time match this string exactly.
        program.displayTimeStr = "6:13 AM - 7:43 AM";

        AlertDialog dialog = show(activity, program);
        assertEquals("Hosts: Host A\nTime: 6:13 AM - 7:43 AM", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Channel: Radio 1\nProgram: Long Show\nHosts: Host A\nTime: 6:13 AM - 7:43 AM\n電台節目表 https://app.example/schedule",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // A fresh dialog is shown for the calendar button.
        show(activity, program).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent event = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("[Radio 1]Long Show", event.getStringExtra(CalendarContract.Events.TITLE));
        // Begin and end are the program's own millisecond times, 5,400,000 ms (90 minutes) apart.
        assertEquals(1_700_000_000_000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1_700_005_400_000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }
}
