/*
 * Prepares the main screen around its base activity. onCreate fills in preferences, settings, the
 * notifier and the ad loader and calls initialize. It then inflates the layout, which finds the
 * content view, the ad view and the calculator fragment and sets up ads. fetchRemoteConfig runs
 * the base fetch on a background thread.
 */
package com.lorrazo.android.calculator.ui.activity;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.BackgroundExecutor;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import common.android.app.util.AdLoader;

import com.google.android.gms.ads.AdView;
import com.lorrazo.android.calculator.AppSettings;
import com.lorrazo.android.calculator.AppStatePrefs;
import com.lorrazo.android.calculator.Application_;
import com.lorrazo.android.calculator.R;
import com.lorrazo.android.calculator.engine.NotifierImpl;
import com.lorrazo.android.calculator.ui.fragment.CalculatorFragment;

import java.util.HashMap;

public final class MainActivity_ extends MainActivity implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

	public MainActivity_() {
		new HashMap<>();
	}

	/**
	 * Looks up a fragment in the support fragment manager by container id, and returns null if
	 * none is attached there.
	 */
	private Fragment findFragment(int fragmentId) {
		return getSupportFragmentManager().findFragmentById(fragmentId);
	}

	private void initComponents(Bundle savedInstanceState) {
		Resources resources = getResources();
		this.statePrefs = new AppStatePrefs(this);
		this.appSettings = new AppSettings(this);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Rotation is allowed only where the is_tablet boolean resource is true.
		allowRotation = resources.getBoolean(R.bool.is_tablet);
		app = Application_.getInstance();
		adLoader = AdLoader.create(this, null);
		notificationHelper = NotifierImpl.create(this, null);
		// initialize runs before super.onCreate and before any layout exists, so it can rely on
		// these fields but not on views.
		initialize();
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews injector) {
		this.contentView = injector.internalFindViewById(android.R.id.content);
		this.adView = (AdView) injector.internalFindViewById(R.id.ad_admob);
		// Looked up after the layout is inflated. setupAds follows once adView is set.
		this.calculatorFragment = (CalculatorFragment) findFragment(R.id.fragment_calculator);
		setupAds();
	}

	@Override
	void fetchRemoteConfig() {
		// Runs the base fetch on BackgroundExecutor with an empty id and serial and no delay. Any
		// throwable is passed to the default uncaught-exception handler instead of being lost.
		BackgroundExecutor.Task runnable_ = new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					MainActivity_.super.fetchRemoteConfig();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		}
		;
		BackgroundExecutor.execute(runnable_);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewBinder);
		initComponents(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.activity_main);
	}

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

}
