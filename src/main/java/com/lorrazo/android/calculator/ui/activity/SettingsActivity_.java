/*
 * Builds the settings screen on AdActivity. onCreate creates the ad loader, registers for view
 * changes and inflates the settings layout, after which the ad view is found and set up.
 * IntentBuilder opens the screen from a context or a support fragment and chooses how
 * startForResult launches it.
 */
package com.lorrazo.android.calculator.ui.activity;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import common.android.app.util.AdLoader;

import com.google.android.gms.ads.AdView;
import com.lorrazo.android.calculator.R;

import java.util.HashMap;

public final class SettingsActivity_ extends AdActivity implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

	public SettingsActivity_() {
		new HashMap<>();
	}

	/**
	 * Runs while viewBinder is installed, so the registration ties this activity to its own
	 * notifier.
	 */
	private void initComponents(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		adLoader = AdLoader.create(this, null);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	/**
	 * setupAd runs only after adView has been looked up in the inflated layout.
	 */
	@Override
	public void onViewChanged(HasViews injector) {
		this.adView = (AdView) injector.internalFindViewById(R.id.ad_admob);
		setupAd();
	}

	/**
	 * The previous notifier is restored before setContentView. Binding still works because this
	 * activity registered with viewBinder, and setContentView notifies viewBinder.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewBinder);
		initComponents(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.activity_settings);
	}

	/**
	 * Every overload notifies viewBinder, so any change of content looks up the ad view again and
	 * sets it up again.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		viewBinder.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		viewBinder.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		viewBinder.notifyViewChanged(this);
	}

	public static class IntentBuilder extends ActivityIntentBuilder<SettingsActivity_.IntentBuilder> {

		private Fragment fragment;

		private androidx.fragment.app.Fragment supportFragment;

		/**
		 * With only a context there is no fragment, so startForResult() launches from the context. Only an
		 * Activity context gets a result back.
		 */
		public IntentBuilder(Context context) {
			super(context, SettingsActivity_.class);
		}

		/**
		 * Launches from the fragment's activity and remembers the fragment so the result is
		 * delivered to it.
		 */
		public IntentBuilder(androidx.fragment.app.Fragment supportFragment) {
			super(supportFragment.getActivity(), SettingsActivity_.class);
			this.supportFragment = supportFragment;
		}

		/**
		 * Checks the support fragment first, then the framework fragment, then falls back to the
		 * context.
		 */
		@Override
		public PostActivityStarter startForResult(int requestCode) {
			if (supportFragment != null) {
				supportFragment.startActivityForResult(intent, requestCode);
			} else if (fragment != null) {
				fragment.startActivityForResult(intent, requestCode, lastOptions);
			} else {
				if (context instanceof Activity) {
					Activity activity = (Activity) context;
					ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
				} else {
					context.startActivity(intent, lastOptions);
				}
			}
			// Returned from every branch, built from the launch context.
			return new PostActivityStarter(context);
		}

	}

}
