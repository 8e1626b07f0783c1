package blc.hk.radio.hongkongradioschedule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import blc.hk.radio.hongkongradioschedule.LivePlaying.LivePlayingService;
import blc.hk.radio.hongkongradioschedule.NewElement.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The app's start under Robolectric, its host here: launches MainActivity against the schedule
 * server stand-in (java stubs/ScheduleServer.java) and prints what the main screen shows. Run by
 * name (see README.md); it asserts nothing, and the test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        // The system's part: LivePlayingService's binder, which MainActivity binds in onStart.
        Application app = RuntimeEnvironment.getApplication();
        LivePlayingService service = Robolectric.buildService(LivePlayingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LivePlayingService.class), service.onBind(null));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.stationsRecyclerView);
        String loading = activity.getString(R.string.loading_current_program);
        for (int i = 0; i < 500 && loading.equals(currentProgram(list)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        AppTestBase.layOut(list);

        System.out.println(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            TextView name = row.findViewById(R.id.stationName);
            if (name == null) {
                System.out.println(row instanceof TextView ? "[" + ((TextView) row).getText() + "]" : "[ad slot]");
            } else {
                boolean play = row.findViewById(R.id.playLiveButton).getVisibility() == View.VISIBLE;
                System.out.println("  " + name.getText() + " | " + ((TextView) row.findViewById(R.id.currentProgram)).getText() + (play ? " | play" : ""));
            }
        }
    }

    private static String currentProgram(RecyclerView list) {
        AppTestBase.layOut(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(4);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(R.id.currentProgram)).getText().toString();
    }
}
