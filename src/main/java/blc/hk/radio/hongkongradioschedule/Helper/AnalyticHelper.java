/*
 * Static helper exposing an analytics event call taking a category, an action and a label.
 */
package blc.hk.radio.hongkongradioschedule.Helper;

import android.content.Context;

public abstract class AnalyticHelper {

    public static void trackGAEvent(Context context, String category, String action, String label) {
    }
}
