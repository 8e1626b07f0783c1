package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener (the ad service is not rebuilt here). Nothing calls it,
 * as no ad is ever served.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
