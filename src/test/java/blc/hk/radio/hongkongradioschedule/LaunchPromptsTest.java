/*
 * Drives the launch-time prompts through the real activity. Counters in the SP_ASK_TO_RATE
 * preferences are seeded with setCount before launch(), and dialogTitled finds a shown prompt by
 * the title stored in its fragment arguments. The rate prompt is checked for Play services gating,
 * for its timing and for what each button does to later launches. The removal notice is checked
 * for its link and for the counter value after which it stops.
 */
package blc.hk.radio.hongkongradioschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import blc.hk.radio.hongkongradioschedule.Shared.CustomDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rate prompt (every fifth launch with Play services) and the channel removal notice. */
@RunWith(RobolectricTestRunner.class)
public class LaunchPromptsTest extends AppTestBase {
    /**
     * These titles are matched against each dialog fragment's KEY_TITLE argument, not against the
     * text drawn on screen.
     */
    static final String RATE = "Rate Radio Schedule";
    static final String NOTICE = "Some channels were removed";

    /**
     * Scans the fragments of the activity now under the controller and returns the dialog of the
     * first CustomDialogFragment whose title argument equals title. Null means no such prompt is
     * attached, which the tests assert for absence; the cast takes each such fragment's dialog to
     * be an AlertDialog.
     */
    private AlertDialog dialogTitled(String title) {
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CustomDialogFragment && title.equals(fragment.getArguments().getString(CustomDialogFragment.KEY_TITLE))) {
                return (AlertDialog) ((CustomDialogFragment) fragment).getDialog();
            }
        }
        return null;
    }

    /**
     * Registers a bare package under the Play services name with the shadow package manager, so
     * the app's presence check finds it; no other package fields are filled in.
     */
    private void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
    }

    /**
     * commit() writes synchronously, so the value is stored before the next launch reads it.
     */
    private void setCount(String key, int count) {
        app.getSharedPreferences("SP_ASK_TO_RATE", Context.MODE_PRIVATE).edit().putInt(key, count).commit();
    }

    /** Launches at the fifth count and answers the rate prompt with the given button. */
    private void answerRatePrompt(int button) {
        // With the counter seeded at 4, the launch below is the prompting one; if no prompt
        // appears, dialogTitled returns null and the click throws.
        setCount("KEY_LAUNCH_COUNT", 4);
        launch();
        dialogTitled(RATE).getButton(button).performClick();
        // Lets work posted by the click, such as starting an activity, run before the caller
        // asserts.
        idle();
    }

    @Test
    public void ratePromptComesOnEveryFifthLaunchOnlyWithPlayServices() {
        // Without Play services, five launches show nothing.
        for (int i = 0; i < 5; i++) {
            launch();
            assertNull(dialogTitled(RATE));
        }
        // After the install, four more quiet launches come before the prompt appears on the fifth.
        installPlayServices();
        for (int i = 0; i < 4; i++) {
            launch();
            assertNull(dialogTitled(RATE));
        }
        launch();
        assertNotNull(dialogTitled(RATE));
    }

    @Test
    public void rateOpensTheStoreAndStopsThePrompts() {
        installPlayServices();
        answerRatePrompt(DialogInterface.BUTTON_POSITIVE);
        // The positive answer must open the store page for the app's package.
        assertEquals("market://details?id=blc.hk.radio.schedule", shadowOf(app).getNextStartedActivity().getDataString());
        // Seeding the counter back to the prompting point shows that the positive answer, not the
        // counter, keeps the prompt away.
        setCount("KEY_LAUNCH_COUNT", 4);
        launch();
        assertNull(dialogTitled(RATE));
    }

    @Test
    public void notNowKeepsThePromptsAndNeverStopsThem() {
        installPlayServices();
        // The second call only succeeds if the prompt still appears on a fifth launch after the
        // negative answer.
        answerRatePrompt(DialogInterface.BUTTON_NEGATIVE);
        answerRatePrompt(DialogInterface.BUTTON_NEUTRAL);
        // After the neutral answer, a launch at the prompting point shows nothing.
        setCount("KEY_LAUNCH_COUNT", 4);
        launch();
        assertNull(dialogTitled(RATE));
    }

    @Test
    public void removalNoticeShowsOnTheFirstLaunchesAndOpensTheNoticePage() {
        // The notice appears on the very first launch without any seeding.
        launch();
        dialogTitled(NOTICE).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("https://radio-schedule.example/channel-removal-notice.html", shadowOf(app).getNextStartedActivity().getDataString());

        // A launch that reads 10 still shows the notice, and the launch after it does not.
        setCount("KEY_COPYRIGHT_DIALOG_COUNT", 10);
        launch();
        assertNotNull(dialogTitled(NOTICE));
        launch();
        assertNull(dialogTitled(NOTICE));
    }
}
