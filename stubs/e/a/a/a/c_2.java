// Stand-in for the crash-reporting kit starter: no server here; starts the given kits
// once, keeps them, and logs which kits were started.
package e.a.a.a;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class c_2 {
    private static final String TAG = "c_2";
    private static c_2 instance;

    private final List<Object> kits;

    private c_2(List<Object> kits) {
        this.kits = Collections.unmodifiableList(kits);
    }

    public static synchronized c_2 x(Context context, Object... kits) {
        if (instance == null) {
            List<Object> list = new ArrayList<>();
            StringBuilder names = new StringBuilder();
            if (kits != null) {
                for (Object kit : kits) {
                    if (kit == null) {
                        continue;
                    }
                    list.add(kit);
                    names.append(names.length() == 0 ? "" : ", ").append(kit.getClass().getSimpleName());
                }
            }
            instance = new c_2(list);
            Log.i(TAG, "started with " + list.size() + " kit(s)" + (list.isEmpty() ? "" : ": " + names));
        }
        return instance;
    }
}
