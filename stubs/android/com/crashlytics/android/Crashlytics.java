// Stand-in for Fabric Crashlytics (com.crashlytics.android.Crashlytics), which no registry serves any more.
// Replaces only the two static calls the app makes: log(String) and logException(Throwable); both write to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
