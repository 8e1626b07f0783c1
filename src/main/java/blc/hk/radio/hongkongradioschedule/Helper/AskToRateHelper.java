package blc.hk.radio.hongkongradioschedule.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public abstract class AskToRateHelper {
    private static final String SP_ASK_TO_RATE = "SP_ASK_TO_RATE";
    private static final String KEY_NEVER_ASK_TO_RATE = "KEY_NEVER_ASK_TO_RATE";
    private static final String KEY_COPYRIGHT_DIALOG_COUNT = "KEY_COPYRIGHT_DIALOG_COUNT";
    private static final String KEY_LAUNCH_COUNT = "KEY_LAUNCH_COUNT";
    private static final String KEY_NEVER_SHOW_COPYRIGHT_DIALOG = "KEY_NEVER_SHOW_COPYRIGHT_DIALOG";

    public static boolean incrementCopyrightDialogCountAndShouldShow(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_ASK_TO_RATE, Context.MODE_PRIVATE);

        if (sp.getBoolean(KEY_NEVER_SHOW_COPYRIGHT_DIALOG, false)) {
            return false;
        }

        SharedPreferences.Editor spEditor = sp.edit();
        // Calls 1 to 10 store counts 1 to 10 and return true; call 11 reads 10, sets the stop flag
        // and still returns true; from call 12 on it returns false.
        int count = sp.getInt(KEY_COPYRIGHT_DIALOG_COUNT, 0);
        if (count >= 10) {
            //Once the dialog has been shown for ten time, user must have got it.
            //Stop showing it
            spEditor.putBoolean(KEY_NEVER_SHOW_COPYRIGHT_DIALOG, true);
        } else {
            spEditor.putInt(KEY_COPYRIGHT_DIALOG_COUNT, (count + 1));
        }

        // apply saves in the background, so the new count is not yet on disk when this returns.
        spEditor.apply();

        // Always ask
        return true;
    }

    public static boolean incrementLaunchCountAndShouldAskToRate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_ASK_TO_RATE, Context.MODE_PRIVATE);

        if (sp.getBoolean(KEY_NEVER_ASK_TO_RATE, false)) {
            return false;
        }

        SharedPreferences.Editor spEditor = sp.edit();

        int count = sp.getInt(KEY_LAUNCH_COUNT, 0);
        // Modulo 5 keeps the count between 0 and 4, so it never overflows.
        spEditor.putInt(KEY_LAUNCH_COUNT, ((count + 1) % 5));

        spEditor.apply();

        Log.d("originalCount", String.valueOf(count));
        Log.d("condition", String.valueOf((count==4)));

        // True when the value read was 4: launches 5, 10, 15 and so on, counting from 1. After
        // setNeverAskToRate the count also stops changing.
        return (count==4);
    }

    public static void setNeverAskToRate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_ASK_TO_RATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putBoolean(KEY_NEVER_ASK_TO_RATE, true);
        spEditor.apply();
    }
}
