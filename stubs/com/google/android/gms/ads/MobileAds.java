// Stand-in for the mobile ads SDK initializer: no ad server here; logs the application id.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private static final String TAG = "MobileAds";
    public static void initialize(Context context, String appId) {
        Log.i(TAG, "ads initialized for " + appId);
    }
}
