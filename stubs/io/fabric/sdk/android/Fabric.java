// Stand-in for the crash-reporting kit starter: no server here; starts once and logs
// which kits it was given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";
    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        if (instance == null) {
            StringBuilder names = new StringBuilder();
            for (Object kit : kits) {
                names.append(' ').append(kit.getClass().getSimpleName());
            }
            instance = new Fabric();
            Log.i(TAG, "started with " + kits.length + " kit(s):" + names);
        }
        return instance;
    }
}
