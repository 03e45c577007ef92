package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for the crash-report service: a recorded throwable is logged, not sent.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "recordException", throwable);
    }
}
