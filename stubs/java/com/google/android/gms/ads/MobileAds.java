package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's SDK entry point (the ad service is not rebuilt here). Initialising
 * does nothing, as no ad is ever served.
 */
public class MobileAds {
    public static void initialize(Context context) {
    }
}
