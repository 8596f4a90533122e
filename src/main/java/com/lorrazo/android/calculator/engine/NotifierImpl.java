/*
 * Fills CalculatorNotifier's fields from a context: the NotificationManager system service and the
 * parent's context.
 */
package com.lorrazo.android.calculator.engine;

import android.app.NotificationManager;
import android.content.Context;

public final class NotifierImpl extends CalculatorNotifier {

    private Context context;
    private Object extra;

    private NotifierImpl(Context context, Object extra) {
        this.context = context;
        this.extra = extra;
        init();
    }

    public static NotifierImpl create(Context context, Object extra) {
        return new NotifierImpl(context, extra);
    }

    private void init() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The private context field here hides the parent's, so the parent's copy must be set
        // explicitly, or createChannel and setVisible would read null.
        super.context = context;
    }

}
