// Stand-in for the crash-reporting kit starter: no server here; starts once and logs
// which kits it was given.
package e.a.a.a;

import android.content.Context;
import android.util.Log;

public class c_2 {
    private static final String TAG = "c_2";
    private static c_2 instance;

    private c_2() {
    }

    public static synchronized c_2 x(Context context, Object... kits) {
        if (instance == null) {
            StringBuilder names = new StringBuilder();
            for (Object kit : kits) {
                names.append(' ').append(kit.getClass().getSimpleName());
            }
            instance = new c_2();
            Log.i(TAG, "started with " + kits.length + " kit(s):" + names);
        }
        return instance;
    }
}
