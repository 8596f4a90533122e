/*
 * On each broadcast, builds a fresh AppSettings and notifier for the given context, then lets the
 * base receiver show or hide the resident notification from the stored setting.
 */
package com.lorrazo.android.calculator.receiver;

import android.content.Context;
import android.content.Intent;

import com.lorrazo.android.calculator.AppSettings;
import com.lorrazo.android.calculator.engine.NotifierImpl;

public final class BootBroadcastReceiver_ extends BaseBootReceiver {

	private void injectDependencies(Context context) {
		settings = new AppSettings(context);
		notifier = NotifierImpl.create(context, null);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		injectDependencies(context);
		super.onReceive(context, intent);
	}

}
