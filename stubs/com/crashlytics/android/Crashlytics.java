// Stand-in for the Crashlytics crash-reporting kit: no server here; writes breadcrumbs
// and caught exceptions to the Android log instead of uploading them.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable t) {
        Log.w(TAG, "caught exception: " + t, t);
    }
}
