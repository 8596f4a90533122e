/*
 * Sets up the history screen around its base activity. onCreate fills in the services, reads the
 * intent extra and the saved selection, then inflates the layout, which binds views and listeners
 * through a private OnViewChangedNotifier. The selected history item is kept across recreation
 * under the key "mSelectedHistory". Tapping a list row starts editing that Calculation, the OK
 * button saves it, and the limit link opens settings. IntentBuilder launches the screen with a
 * CalculatorEngine attached as the "calculator" extra.
 */
package com.lorrazo.android.calculator.ui.activity;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.UiThreadExecutor;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import common.android.app.util.AdLoader;
import common.android.app.util.DialogBuilder;
import common.android.app.util.ShareHelper;

import com.google.android.gms.ads.AdView;
import com.lorrazo.android.calculator.AppStatePrefs;
import com.lorrazo.android.calculator.Application_;
import com.lorrazo.android.calculator.R;
import com.lorrazo.android.calculator.adapter.AnimatedHistoryAdapter;
import com.lorrazo.android.calculator.engine.Calculation;
import com.lorrazo.android.calculator.engine.CalculatorEngine;
import com.lorrazo.android.calculator.engine.CalculatorImpl;

import java.util.HashMap;

public final class HistoryActivity_ extends HistoryActivity implements HasViews, OnViewChangedListener {

	/**
	 * Collects this activity as a listener during onCreate, and each setContentView notifies it so
	 * the views get bound.
	 */
	private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

	public HistoryActivity_() {
		new HashMap<>();
	}

	private void initViewsAndServices(Bundle savedInstanceState) {
		statePrefs = new AppStatePrefs(this);
		// Registers with the notifier that is installed right now, which onCreate has just set to
		// viewBinder, so later notifyViewChanged calls reach onViewChanged.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		showAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		app = Application_.getInstance();
		adLoader = AdLoader.create(this, null);
		environment = CalculatorImpl.createWithExtra(this, null);
		shareHelper = ShareHelper.create(this, null);
		dialogBuilder = DialogBuilder.create(this, null);
		adapter = AnimatedHistoryAdapter.create(this, null);
		// The intent extra and the saved selection are read before super.onCreate, so the base
		// class sees them there. initEnvironment runs last, once environment and
		// adapter exist.
		loadCalculatorExtra();
		restoreSelectedHistory(savedInstanceState);
		initEnvironment();
	}

	/**
	 * Leaves calculatorHistory unchanged when the intent has no extras or no "calculator" key, so
	 * a missing extra never clears an earlier value.
	 */
	private void loadCalculatorExtra() {
		Bundle extras_ = getIntent().getExtras();
		if(extras_ != null) {
			if(extras_.containsKey("calculator")) {
				calculatorHistory = (CalculatorEngine) extras_.getParcelable("calculator");
			}
		}
	}

	/**
	 * On a first launch savedInstanceState is null and selectedItem keeps its default. Otherwise
	 * it reads the item that onSaveInstanceState saved under the same key.
	 */
	private void restoreSelectedHistory(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}

		this.selectedItem = savedInstanceState.getParcelable("mSelectedHistory");
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	/**
	 * Runs after each setContentView. It finds every view by id, wires listeners only where the
	 * view exists in the inflated layout, and calls initialize last so the base class sees the
	 * bound views.
	 */
	@Override
	public void onViewChanged(HasViews injector) {
		this.rootView = injector.internalFindViewById(android.R.id.content);
		this.adView = (AdView) injector.internalFindViewById(R.id.ad_admob);
		this.listView = (ListView) injector.internalFindViewById(android.R.id.list);
		this.summaryView = (TextView) injector.internalFindViewById(R.id.label_max_history_count);
		this.editPanel = injector.internalFindViewById(R.id.vg_history_title);
		this.editText = (EditText) injector.internalFindViewById(R.id.text_memo_title);
		this.increaseLimitLink = (TextView) injector.internalFindViewById(R.id.label_increase);
		View view_btnMemoOk = injector.internalFindViewById(R.id.btn_memo_ok);
		if (view_btnMemoOk != null) {
			view_btnMemoOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					HistoryActivity_.this.saveEditedItem();
				}
			});
		}
		if(increaseLimitLink != null) {
			increaseLimitLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					HistoryActivity_.this.openSettings();
				}
			});
		}
		if(listView != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					HistoryActivity_.this.startEditing((Calculation) adapter.getAdapter().getItem(position));
				}
			});
		}
		initialize();
	}

	/**
	 * Order matters. Services and the notifier registration must exist before super.onCreate, the
	 * previous notifier is restored right after it, and setContentView comes last so onViewChanged
	 * and initialize run with everything in place.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewBinder);
		initViewsAndServices(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.activity_history);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stored under the key that restoreSelectedHistory reads. A null selection is saved as
		// null.
		savedInstanceState.putParcelable("mSelectedHistory", this.selectedItem);
	}

	/**
	 * Routes the base refresh through UiThreadExecutor with no delay, so a caller on any thread
	 * has the adapter refreshed on the main thread.
	 */
	@Override
	void refreshAdapterData() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				HistoryActivity_.super.refreshAdapterData();
			}
		}, 0L);
	}

	/**
	 * All three overloads notify viewBinder after setting the content, so the views are rebound
	 * whichever form is used.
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

	/**
	 * Re-reads the extra when the intent is replaced. A new intent without "calculator" keeps the
	 * old calculatorHistory.
	 */
	@Override
	public void setIntent(Intent intent) {
		super.setIntent(intent);
		loadCalculatorExtra();
	}

	public static class IntentBuilder extends ActivityIntentBuilder<HistoryActivity_.IntentBuilder> {

		private Fragment fragment;

		private androidx.fragment.app.Fragment supportFragment;

		/**
		 * Uses the fragment's activity as the launch context and keeps the fragment so the result
		 * returns to it.
		 */
		public IntentBuilder(androidx.fragment.app.Fragment fragment) {
			super(fragment.getActivity(), HistoryActivity_.class);
			this.supportFragment = fragment;
		}

		public IntentBuilder withCalculator(CalculatorEngine calculator) {
			super.extra("calculator", calculator);
			return this;
		}

		/**
		 * Prefers the support fragment, then the framework fragment, then an Activity context. A
		 * non-Activity context starts the screen without any result.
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
			return new PostActivityStarter(context);
		}

	}

}
