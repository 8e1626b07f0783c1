/*
 * Recreates the activity after content has loaded. It checks that the shown content comes back
 * from saved state rather than from new requests: the station list's current programs, and an open
 * schedule with its rows, visibility and selected channel.
 */
package blc.hk.radio.hongkongradioschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import blc.hk.radio.hongkongradioschedule.NewElement.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecreationTest extends AppTestBase {

    @Test
    public void listAndItsCurrentProgramsComeBackFromSavedState() {
        server.answer("/current", currentJson(System.currentTimeMillis()));
        launch();
        waitForCurrentPrograms();
        Fragment oldList = fragment("TAG_STATION_LIST");

        controller.recreate();
        // The old list fragment must no longer be registered on the EventBus once replaced.
        assertFalse(EventBus.getDefault().isRegistered(oldList));
        // Read before the main looper runs again, so before the list's own refresh can land.
        assertEquals("Show radio1", text(stationRow(4), R.id.currentProgram));
        assertEquals(View.VISIBLE, stationRow(4).findViewById(R.id.playLiveButton).getVisibility());
    }

    @Test
    public void scheduleAndSelectionComeBackFromSavedState() {
        server.answer("/current", currentJson(System.currentTimeMillis()))
                .answer("/station/radio1", ScheduleTest.scheduleJson(3, 3));
        launch();
        waitForCurrentPrograms();
        int rows = openSchedule(4).getAdapter().getItemCount();
        // Clearing the request log lets the last assertion show that the recreated schedule did
        // not fetch again.
        server.requests.clear();

        MainActivity activity = recreate();
        RecyclerView schedule = fragment("PROGRAMS_FRAGMENT").getView().findViewById(R.id.recyclerView);
        assertEquals(rows, schedule.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, schedule.getVisibility());
        // The progress bar stays hidden, as no load runs after recreation.
        assertEquals(View.GONE, fragment("PROGRAMS_FRAGMENT").getView().findViewById(R.id.progressBar2).getVisibility());
        // 201 is the channel behind row 4.
        assertEquals(201, activity.lastSelectedChannel);
        assertFalse(server.requests.contains("/station/radio1"));
    }
}
