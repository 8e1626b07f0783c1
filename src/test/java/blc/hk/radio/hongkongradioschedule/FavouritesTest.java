/*
 * Drives MainActivity through AppTestBase to check that starring a channel, from the station list
 * or from a schedule's toolbar, puts it in a favourites section at the top of the list, that the
 * choice outlives the activity, and that starring again removes it.
 */
package blc.hk.radio.hongkongradioschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import blc.hk.radio.hongkongradioschedule.Helper.FavChannelHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Uses the helpers, fake server and station JSON of AppTestBase.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends AppTestBase {

    @Test
    public void listStarAddsAFavouriteThatLeadsTheListAcrossLaunchesAndRemovesIt() {
        server.answer("/current", currentJson(System.currentTimeMillis()));
        launch();
        waitForCurrentPrograms();

        // Row 4 is Radio 1 while no favourite exists; after the click the favourite also shows as
        // row 1.
        stationRow(4).findViewById(R.id.channelFavouriteButton).performClick();
        idle();
        assertEquals("Radio 1 added to favourites", ShadowToast.getTextOfLatestToast());
        assertEquals("RTHK Radio 1", text(stationRow(1), R.id.stationName));
        // The row's star now shows the ic_toggle_star drawable.
        assertEquals(R.drawable.ic_toggle_star, org.robolectric.Shadows.shadowOf(((ImageView) stationRow(4).findViewById(R.id.channelFavouriteButton)).getDrawable()).getCreatedFromResId());

        // Destroying and relaunching checks that the favourite is read back, with its current
        // program filled in.
        controller.pause().stop().destroy();
        launch();
        waitForCurrentPrograms();
        assertEquals("RTHK Radio 1", text(stationRow(1), R.id.stationName));
        assertEquals("Show radio1", text(stationRow(1), R.id.currentProgram));

        stationRow(1).findViewById(R.id.channelFavouriteButton).performClick();
        idle();
        // With no favourite left, row 1 has no station name, so the favourites section has gone.
        assertNull(stationRow(1).findViewById(R.id.stationName));
        assertFalse(FavChannelHelper.isFavChannel(app, 201));
    }

    @Test
    public void scheduleToolbarStarTogglesTheFavourite() {
        // Schedules answer as empty lists, so openSchedule's wait for a visible state ends.
        server.answer("/current", currentJson(System.currentTimeMillis())).answer("/station/radio2", "[]").answer("/station/radio3", "[]");
        launch();
        waitForCurrentPrograms();
        openSchedule(5);
        Toolbar toolbar = fragment("PROGRAMS_FRAGMENT").getView().findViewById(R.id.toolbar);

        // Row 5 opens Radio 2's schedule, channel 202.
        toolbar.getMenu().performIdentifierAction(R.id.actionBarItemFav, 0);
        assertTrue(FavChannelHelper.isFavChannel(app, 202));
        controller.get().onBackPressed();
        idle();
        assertEquals("RTHK Radio 2", text(stationRow(1), R.id.stationName));

        openSchedule(6);
        toolbar = fragment("PROGRAMS_FRAGMENT").getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.actionBarItemFav, 0);
        // Two presses cancel out: Radio 2 stays a favourite and Radio 1 is not one.
        toolbar.getMenu().performIdentifierAction(R.id.actionBarItemFav, 0);
        assertTrue(FavChannelHelper.isFavChannel(app, 202));
        assertFalse(FavChannelHelper.isFavChannel(app, 201));
    }
}
