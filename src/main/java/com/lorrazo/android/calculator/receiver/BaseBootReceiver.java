package com.lorrazo.android.calculator.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorrazo.android.calculator.AppSettings;
import com.lorrazo.android.calculator.engine.CalculatorNotifier;

public class BaseBootReceiver extends BroadcastReceiver {

    AppSettings settings;

    CalculatorNotifier notifier;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reapplies the resident-notification setting. settings and notifier must be set by a
        // subclass before this runs.
        boolean enabled = settings.getNotificationResidentEnabled().get();
        notifier.setVisible(enabled);
    }

}
