package com.lorrazo.android.calculator.review.dialog;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.FragmentBuilder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrazo.android.calculator.AppStatePrefs;
import com.lorrazo.android.calculator.Application_;


import java.util.HashMap;

/**
 * Fills the base dialog's fields before creation and holds the root view for lookups by id.
 */
public final class InjectedReviewPromptDialog extends ReviewPromptDialog implements HasViews {

	private View rootView;

	private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

	public InjectedReviewPromptDialog() {
		new HashMap<>();
	}

	/**
	 * Returns a builder for new instances of InjectedReviewPromptDialog.
	 */
	public static InjectedReviewPromptDialog.Builder newInstance() {
		return new InjectedReviewPromptDialog.Builder();
	}

	private void initDependencies(Bundle savedInstanceState) {
		statePrefs = new AppStatePrefs(getActivity());
		app = Application_.getInstance();
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Returns null whenever no view is held, which includes the time after onDestroyView.
		return rootView == null ? null : rootView.findViewById(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewBinder);
		// Must come before super.onCreate so statePrefs and app are set by the time
		// onCreateDialog runs.
		initDependencies(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewBinder.notifyViewChanged(this);
	}

	/**
	 * The Builder class that is used for create new instances of InjectedReviewPromptDialog using Builder pattern.
	 */
	public static class Builder extends FragmentBuilder<Builder, ReviewPromptDialog> {

		/**
		 * Creates a new instance of InjectedReviewPromptDialog for the bundle you specified.
		 */
		public ReviewPromptDialog build() {
			InjectedReviewPromptDialog fragment = new InjectedReviewPromptDialog();
			fragment.setArguments(args);
			return fragment;
		}

	}

}
