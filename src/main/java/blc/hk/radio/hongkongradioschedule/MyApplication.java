/*
 * Application subclass that initializes MobileAds once per process as the app starts.
 */
package blc.hk.radio.hongkongradioschedule;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

public class MyApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this);
    }
}
