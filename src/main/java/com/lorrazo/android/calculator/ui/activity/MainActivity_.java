package com.lorrazo.android.calculator.ui.activity;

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

public final class MainActivity_ extends MainActivity implements g.a.a.e.a_2, g.a.a.e.b_2 {

	private final g.a.a.e.c_2 viewBinder = new g.a.a.e.c_2();

	public MainActivity_() {
		new HashMap<>();
	}

	private Fragment findFragment(int fragmentId) {
		return getSupportFragmentManager().findFragmentById(fragmentId);
	}

	private void initComponents(Bundle savedInstanceState) {
		Resources resources = getResources();
		this.settings = new AppStatePrefs(this);
		this.appSettings = new AppSettings(this);
		g.a.a.e.c_2.b(this);
		// Rotation is allowed only where the is_tablet resource is true.
		allowRotation = resources.getBoolean(R.bool.is_tablet);
		analytics = Application_.getInstance();
		adLoader = AdLoader.create(this, null);
		notificationHelper = NotifierImpl.create(this, null);
		// Runs after every field above is set and before super.onCreate.
		initialize();
	}

	@Override
	public <T extends View> T a(int id) {
		return (T) findViewById(id);
	}

	@Override
	public void b(g.a.a.e.a_2 injector) {
		this.contentView = injector.a(android.R.id.content);
		this.adView = (AdView) injector.a(R.id.ad_admob);
		// Looked up by container id. It is null if the layout holds no such fragment, and the cast
		// fails if a different fragment class sits there.
		this.calculatorFragment = (CalculatorFragment) findFragment(R.id.fragment_calculator);
		// Runs after adView is assigned. adView is null when the layout has no ad_admob view.
		setupAds();
	}

	@Override
	void fetchRemoteConfig() {
		g.a.a.a_2.b_2 runnable_ = new g.a.a.a_2.b_2("", 0L, "") {
			@Override
			public void g() {
				try {
					// Throwables go to the default uncaught-exception handler instead of being
					// silently dropped.
					MainActivity_.super.fetchRemoteConfig();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		}
		;
		g.a.a.a_2.e(runnable_);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		g.a.a.e.c_2 component = g.a.a.e.c_2.c(viewBinder);
		initComponents(savedInstanceState);
		super.onCreate(savedInstanceState);
		g.a.a.e.c_2.c(component);
		// The layout is set after super.onCreate, and each setContentView overload runs viewBinder
		// afterwards.
		setContentView(R.layout.activity_main);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		viewBinder.a(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		viewBinder.a(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		viewBinder.a(this);
	}

}
