package blc.hk.radio.hongkongradioschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import blc.hk.radio.hongkongradioschedule.NewElement.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    @Test
    public void launchShowsEachChannelWithWhatItIsAiring() {
        server.answer("/current", currentJson(System.currentTimeMillis()));
        MainActivity activity = launch();
        waitForCurrentPrograms();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Radio Schedule", toolbar.getTitle().toString());
        assertNotNull(toolbar.getMenu().findItem(R.id.ab_settings));
        assertEquals(13, stationList().getAdapter().getItemCount());
        assertEquals("Favourites", ((android.widget.TextView) stationRow(0)).getText().toString());
        assertEquals("RTHK", ((android.widget.TextView) stationRow(3)).getText().toString());
        assertEquals("Radio 1", text(stationRow(4), R.id.stationName));
        assertEquals("Show radio1", text(stationRow(4), R.id.currentProgram));
        assertEquals(View.VISIBLE, stationRow(4).findViewById(R.id.playLiveButton).getVisibility());
        assertEquals(View.GONE, stationRow(9).findViewById(R.id.playLiveButton).getVisibility());
        assertEquals("Metro Radio", ((android.widget.TextView) stationRow(10)).getText().toString());
        assertEquals("Show MF", text(stationRow(12), R.id.currentProgram));
    }
}
