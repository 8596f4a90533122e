package com.lorrazo.android.calculator.ui.activity;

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

/**
 * A settings screen that also carries an ad. adLoader is created before super.onCreate, and
 * setupAd runs once adView has been looked up.
 */
public final class SettingsActivity_ extends AdActivity implements g.a.a.e.a_2, g.a.a.e.b_2 {

	private final g.a.a.e.c_2 viewBinder = new g.a.a.e.c_2();

	public SettingsActivity_() {
		new HashMap<>();
	}

	private void initComponents(Bundle savedInstanceState) {
		g.a.a.e.c_2.b(this);
		adLoader = AdLoader.create(this, null);
	}

	@Override
	public <T extends View> T a(int id) {
		return (T) findViewById(id);
	}

	@Override
	public void b(g.a.a.e.a_2 injector) {
		this.adView = (AdView) injector.a(R.id.ad_admob);
		// adView is null if the layout has no ad_admob view, and setupAd then receives that null.
		setupAd();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		g.a.a.e.c_2 component = g.a.a.e.c_2.c(viewBinder);
		initComponents(savedInstanceState);
		super.onCreate(savedInstanceState);
		g.a.a.e.c_2.c(component);
		setContentView(R.layout.activity_settings);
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

	public static class IntentBuilder extends g.a.a.c.a_2<SettingsActivity_.IntentBuilder> {

		private Fragment fragment;

		private androidx.fragment.app.Fragment supportFragment;

		/**
		 * With only a context there is no fragment, so c() launches from the context. Only an
		 * Activity context gets a result back.
		 */
		public IntentBuilder(Context context) {
			super(context, SettingsActivity_.class);
		}

		public IntentBuilder(androidx.fragment.app.Fragment supportFragment) {
			super(supportFragment.getActivity(), SettingsActivity_.class);
			this.supportFragment = supportFragment;
		}

		@Override
		public g.a.a.c.e_2 c(int arg0) {
			// Launch order is support fragment, then platform fragment, then the context. A
			// non-Activity context ignores the request code.
			if (supportFragment != null) {
				supportFragment.startActivityForResult(b, arg0);
			} else if (fragment != null) {
				fragment.startActivityForResult(b, arg0, c);
			} else {
				if (a instanceof Activity) {
					Activity activity = (Activity) a;
					ActivityCompat.startActivityForResult(activity, b, arg0, c);
				} else {
					a.startActivity(b, c);
				}
			}
			return new g.a.a.c.e_2(a);
		}

	}

}
