package blc.hk.radio.hongkongradioschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import blc.hk.radio.hongkongradioschedule.Settings.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class TabletTest extends AppTestBase {

    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.outerContainer).getBackground()).getColor();
    }

    @Test
    public void listBesideScheduleWithPlaceholderHighlightAndSettingsOverBothPanes() {
        server.answer("/current", currentJson(System.currentTimeMillis()))
                .answer("/station/radio1", "[" + program("radio1", "現在", "Now", null, ScheduleTest.THIS_HOUR, ScheduleTest.THIS_HOUR + HOUR) + "]");
        launch();
        waitForCurrentPrograms();
        assertEquals(R.id.tabletMasterContainer, ((View) stationList().getParent().getParent()).getId());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.placeholder).getVisibility());

        RecyclerView schedule = openSchedule(4);
        assertEquals(View.GONE, controller.get().findViewById(R.id.placeholder).getVisibility());
        assertEquals(R.id.tabletDetailContainer, ((View) fragment("PROGRAMS_FRAGMENT").getView().getParent()).getId());
        assertTrue(stationList().isShown() && schedule.isShown());
        assertEquals(app.getColor(R.color.hightlight_color), background(stationRow(4)));
        assertEquals(0, android.graphics.Color.alpha(background(stationRow(5))));
        assertEquals(ScheduleTest.clock(ScheduleTest.THIS_HOUR, true) + " - " + ScheduleTest.clock(ScheduleTest.THIS_HOUR + HOUR, true),
                text(schedule.findViewHolderForAdapterPosition(1).itemView, R.id.time_tv));

        controller.get().settingClicked();
        idle();
        SettingFragment settings = null;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingFragment) settings = (SettingFragment) fragment;
        }
        assertEquals(R.id.tabletOuterContainer, ((View) settings.getView().getParent()).getId());
        ListView rows = settings.getView().findViewById(R.id.listView3);
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(0);
        idle();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        waitUntil(() -> text(schedule.findViewHolderForAdapterPosition(1).itemView, R.id.time_tv)
                .equals(ScheduleTest.clock(ScheduleTest.THIS_HOUR, false) + " - " + ScheduleTest.clock(ScheduleTest.THIS_HOUR + HOUR, false)));

        // Traditional Chinese: the shown schedule's title follows its rows.
        shadowOf(rows).performItemClick(1);
        idle();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        idle();
        assertEquals("第一台", ((Toolbar) fragment("PROGRAMS_FRAGMENT").getView().findViewById(R.id.toolbar)).getTitle().toString());
    }
}
