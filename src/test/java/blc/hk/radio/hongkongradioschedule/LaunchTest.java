/*
 * Checks the station list the activity shows at start-up against a stub server: header rows mixed
 * with channel rows, each channel's current program from the /current answer, and the play
 * button's visibility. Two failure paths, no active network and an unanswered /current, must both
 * leave rows with the could-not-load text. Offline, the network toast appears once and no request
 * reaches the server.
 */
package blc.hk.radio.hongkongradioschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import blc.hk.radio.hongkongradioschedule.NewElement.MainActivity;
import blc.hk.radio.hongkongradioschedule.StationsList.StationListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    @Test
    public void launchShowsEachChannelWithWhatItIsAiring() {
        // The answer is built for the present time, so each channel has a program airing now.
        server.answer("/current", currentJson(System.currentTimeMillis()));
        MainActivity activity = launch();
        waitForCurrentPrograms();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Radio Schedule", toolbar.getTitle().toString());
        assertNotNull(toolbar.getMenu().findItem(R.id.ab_settings));
        // The 13 adapter items mix headers (Favourites at 0, RTHK at 3, Metro Radio at 10), which
        // are plain TextViews, with channel rows that hold named child views.
        assertEquals(13, stationList().getAdapter().getItemCount());
        assertEquals("Favourites", ((android.widget.TextView) stationRow(0)).getText().toString());
        assertEquals("RTHK", ((android.widget.TextView) stationRow(3)).getText().toString());
        assertEquals("Radio 1", text(stationRow(4), R.id.stationName));
        assertEquals("Show radio1", text(stationRow(4), R.id.currentProgram));
        // Row 4 shows a play button and row 9 does not, so the button depends on the channel.
        assertEquals(View.VISIBLE, stationRow(4).findViewById(R.id.playLiveButton).getVisibility());
        assertEquals(View.GONE, stationRow(9).findViewById(R.id.playLiveButton).getVisibility());
        assertEquals("Metro Radio", ((android.widget.TextView) stationRow(10)).getText().toString());
        assertEquals("Show MF", text(stationRow(12), R.id.currentProgram));
    }

    @Test
    public void offlineRowsSayTheProgramCouldNotBeLoadedAndTheNetworkToastShowsOnce() {
        // A null active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();

        assertEquals("The current program could not be loaded", text(stationRow(4), R.id.currentProgram));
        assertEquals(View.GONE, stationRow(4).findViewById(R.id.playLiveButton).getVisibility());
        assertEquals("Please check your network", ShadowToast.getTextOfLatestToast());
        ((StationListFragment) fragment(StationListFragment.TAG_STATION_LIST)).currentProgramCallback(null, null);
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void failedFetchAlsoSaysTheProgramCouldNotBeLoaded() {
        // No /current answer is registered, so the fetch fails; the toast marks when that failure
        // has been handled.
        launch();
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("The current program could not be loaded", text(stationRow(12), R.id.currentProgram));
    }
}
