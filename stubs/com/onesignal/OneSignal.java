// Stand-in for the push-notification SDK: no push server here; the builder records the
// chosen options and init() logs them.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {
    private static final String TAG = "OneSignal";

    /**
     * The context is ignored in this stub, while the real SDK uses it to set up push.
     */
    public static Builder startInit(Context context) {
        return new Builder();
    }

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public static class Builder {
        private OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        private boolean unsubscribeWhenDisabled;

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribeWhenNotificationsAreDisabled) {
            this.unsubscribeWhenDisabled = unsubscribeWhenNotificationsAreDisabled;
            return this;
        }

        public void init() {
            Log.i(TAG, "push initialized: display=" + displayOption
                    + ", unsubscribeWhenDisabled=" + unsubscribeWhenDisabled);
        }
    }
}
