// Stand-in for the push-notification SDK: no push server here; the builder records the
// chosen options and b() logs them.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class d1 {
    private static final String TAG = "d1";

    public static n e1(Context context) {
        return new n();
    }

    public enum z { None, InAppAlert, Notification }

    public static class n {
        private z displayOption = z.InAppAlert;
        private boolean unsubscribeWhenDisabled;

        public n a(z displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public n c(boolean unsubscribeWhenNotificationsAreDisabled) {
            this.unsubscribeWhenDisabled = unsubscribeWhenNotificationsAreDisabled;
            return this;
        }

        public void b() {
            Log.i(TAG, "push initialized: display=" + displayOption
                    + ", unsubscribeWhenDisabled=" + unsubscribeWhenDisabled);
        }
    }
}
