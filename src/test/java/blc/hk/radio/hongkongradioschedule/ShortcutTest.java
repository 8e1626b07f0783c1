package blc.hk.radio.hongkongradioschedule;

import static org.junit.Assert.assertEquals;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import blc.hk.radio.hongkongradioschedule.Helper.FavChannelHelper;
import blc.hk.radio.hongkongradioschedule.Helper.ShortcutHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest extends AppTestBase {

    @Test
    public void favouritesArePublishedAsShortcutsAndAShortcutOpensItsSchedule() {
        server.answer("/current", currentJson(System.currentTimeMillis()))
                .answer("/station/radio1", "[" + program("radio1", "現在", "Now", null, ScheduleTest.THIS_HOUR, ScheduleTest.THIS_HOUR + HOUR) + "]");
        FavChannelHelper.saveFavChannel(app, 201);
        FavChannelHelper.saveFavChannel(app, 401);
        launch();
        controller.pause();

        List<ShortcutInfo> shortcuts = app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(2, shortcuts.size());
        assertEquals("997", shortcuts.get(0).getId());
        assertEquals("Metro Info 99.7", shortcuts.get(0).getShortLabel().toString());
        assertEquals("radio1", shortcuts.get(1).getId());
        assertEquals("RTHK Radio 1", shortcuts.get(1).getShortLabel().toString());
        assertEquals(ShortcutHelper.SHORT_CUT_ACTION, shortcuts.get(1).getIntent().getAction());

        launch(shortcuts.get(1).getIntent());
        Toolbar toolbar = fragment("PROGRAMS_FRAGMENT").getView().findViewById(R.id.toolbar);
        assertEquals("Radio 1", toolbar.getTitle().toString());
        RecyclerView schedule = fragment("PROGRAMS_FRAGMENT").getView().findViewById(R.id.recyclerView);
        waitUntil(() -> schedule.getAdapter().getItemCount() == 2);
        idle();
        assertEquals(View.VISIBLE, schedule.getVisibility());
        assertEquals(201, controller.get().lastSelectedChannel);
    }
}
