/*
 * Turns the favourite list from FavChannelHelper into dynamic launcher shortcuts whose intents
 * carry a channel string back to MainActivity. The action and extra-key constants are the values
 * MainActivity's intent handling must match. Channels that getFavChannels filters out never get a
 * shortcut.
 */
package blc.hk.radio.hongkongradioschedule.Helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;

import blc.hk.radio.hongkongradioschedule.NewElement.MainActivity;
import blc.hk.radio.hongkongradioschedule.StationsList.StationListRow;

import java.util.ArrayList;

public class ShortcutHelper {
    public static final String SHORT_CUT_ACTION = "LauncherAction";
    public static final String EXTRA_SHORT_CUT_FAV_ROW_CHANNEL_STR = "ChannelStr";

    public static final String DEMO_SHORT_CUT = "DemoShortCut";

    /**
     * Publishes one dynamic launcher shortcut per favourite channel, in favourites order and
     * within the launcher's limit. Each opens MainActivity with SHORT_CUT_ACTION and the channel
     * string. Launcher shortcuts exist from Android 7.1.
     */
    public static void updateShortcuts(Context context) {
        // ShortcutManager and the class-based getSystemService need Android 7.1, so older versions
        // return without touching anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        ArrayList<ShortcutInfo> shortcuts = new ArrayList<>();
        for (StationListRow row : FavChannelHelper.getFavChannels(context)) {
            // Checked before adding, so with a limit of 4 and six favourites only the four newest
            // get shortcuts.
            if (shortcuts.size() >= shortcutManager.getMaxShortcutCountPerActivity()) {
                break;
            }
            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction(SHORT_CUT_ACTION);
            intent.putExtra(EXTRA_SHORT_CUT_FAV_ROW_CHANNEL_STR, row.channelStr);
            // The channel string is the shortcut id, so a channel keeps the same shortcut across
            // updates.
            shortcuts.add(new ShortcutInfo.Builder(context, row.channelStr).setShortLabel(row.name).setIntent(intent).build());
        }
        // Replaces the whole dynamic set, so removed favourites lose their shortcuts, and an empty
        // favourite list clears them all.
        shortcutManager.setDynamicShortcuts(shortcuts);
    }
}
