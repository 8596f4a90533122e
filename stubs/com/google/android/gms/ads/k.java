// Stand-in for the mobile ads SDK initializer: no ad server here; records the
// application id and logs it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class k {
    private static final String TAG = "k";
    private static String applicationId;

    public static synchronized void a(Context context, String appId) {
        applicationId = appId;
        Log.i(TAG, "ads initialized for " + appId);
    }
}
