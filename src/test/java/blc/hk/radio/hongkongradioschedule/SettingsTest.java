package blc.hk.radio.hongkongradioschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import blc.hk.radio.hongkongradioschedule.Settings.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    private void launchList() {
        server.answer("/current", currentJson(System.currentTimeMillis()))
                .answer("/station/radio1", "[" + program("radio1", "現在", "Now", null, ScheduleTest.THIS_HOUR, ScheduleTest.THIS_HOUR + HOUR) + "]");
        launch();
        waitForCurrentPrograms();
    }

    private ListView settings() {
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingFragment) {
                ListView rows = fragment.getView().findViewById(R.id.listView3);
                shadowOf(rows).populateItems();
                return rows;
            }
        }
        throw new AssertionError("no settings");
    }

    private ListView openSettingsFromTheList() {
        ((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.ab_settings, 0);
        idle();
        return settings();
    }

    private static void choose(int row) {
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(choices).performItemClick(row);
        idle();
    }

    private Intent clickRow(int row) {
        shadowOf(settings()).performItemClick(row);
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void timeFormatIsSavedAndUsedByTheSchedule() {
        launchList();
        openSettingsFromTheList();
        clickRow(0);
        choose(1);
        assertEquals(2, app.getSharedPreferences("KEY_SHARE_PREF_SETTINGS", Context.MODE_PRIVATE).getInt("KEY_SHARE_PREF_TIME_FORMAT", 1));
        assertEquals("24-hour", text(settings().getChildAt(0), R.id.textView4));

        controller.get().onBackPressed();
        idle();
        RecyclerView schedule = openSchedule(4);
        assertEquals(ScheduleTest.clock(ScheduleTest.THIS_HOUR, false) + " - " + ScheduleTest.clock(ScheduleTest.THIS_HOUR + HOUR, false),
                text(schedule.findViewHolderForAdapterPosition(1).itemView, R.id.time_tv));
    }

    @Test
    public void timeFormatPickedAfterARotationIsSaved() {
        launchList();
        openSettingsFromTheList();
        clickRow(0);
        recreate();
        choose(1);
        assertEquals(2, app.getSharedPreferences("KEY_SHARE_PREF_SETTINGS", Context.MODE_PRIVATE).getInt("KEY_SHARE_PREF_TIME_FORMAT", 1));
        assertEquals("24-hour", text(settings().getChildAt(0), R.id.textView4));
    }

    @Test
    public void languageSwitchRelabelsSettingsListAndScheduleAtOnce() {
        launchList();
        RecyclerView schedule = openSchedule(4);
        String englishDate = text(schedule.findViewHolderForAdapterPosition(0).itemView, R.id.dateTextView);
        controller.get().showSettingFragment();
        idle();

        clickRow(1);
        choose(2);
        View settingsView = (View) settings().getParent();
        assertEquals("設定", ((Toolbar) settingsView.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("語言", text(settings().getChildAt(1), R.id.textView3));
        assertEquals("繁體中文", text(settings().getChildAt(1), R.id.textView4));

        controller.get().onBackPressed();
        idle();
        layOut(schedule);
        String chineseDate = text(schedule.findViewHolderForAdapterPosition(0).itemView, R.id.dateTextView);
        assertTrue(englishDate + " / " + chineseDate, !chineseDate.equals(englishDate) && chineseDate.contains("年"));

        controller.get().onBackPressed();
        idle();
        Toolbar listToolbar = controller.get().findViewById(R.id.toolbar);
        assertEquals("電台節目表", listToolbar.getTitle().toString());
        assertEquals("設定", listToolbar.getMenu().findItem(R.id.ab_settings).getTitle().toString());
        assertEquals("我的最愛", ((TextView) stationRow(0)).getText().toString());
        assertEquals("第一台", text(stationRow(4), R.id.stationName));

        openSettingsFromTheList();
        clickRow(1);
        choose(1);
        controller.get().onBackPressed();
        idle();
        assertEquals("Settings", listToolbar.getMenu().findItem(R.id.ab_settings).getTitle().toString());
    }

    @Test
    public void licencesAndAboutOpenTheirDialogs() {
        launchList();
        openSettingsFromTheList();

        clickRow(2);
        AlertDialog licences = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) licences.findViewById(android.R.id.message)).getText().toString().contains("ExoPlayer: Apache License 2.0"));
        licences.dismiss();

        clickRow(7);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 9.1 (42)", ((TextView) about.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void rateFeedbackMoreAppsAndFacebookStartTheirIntents() {
        launchList();
        openSettingsFromTheList();

        assertEquals("market://details?id=blc.hk.radio.schedule", clickRow(3).getDataString());
        Intent feedback = clickRow(4).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@radioapp.example", feedback.getDataString());
        assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).contains("Android版本:35"));
        assertEquals("http://radioapp.example", clickRow(5).getDataString());
        assertEquals("https://www.facebook.com/radioappstudio/", clickRow(6).getDataString());
    }
}
