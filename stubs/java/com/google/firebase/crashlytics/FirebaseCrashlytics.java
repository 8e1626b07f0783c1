package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for the crash reporting service, whose reports go to a Google service that can't be
 * reached here: a recorded exception is written to the log.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "recorded exception", throwable);
    }
}
