/*
 * Shows the calculator's stored tape entries in a multi-select list. A single entry's expression
 * can be edited in a slide-in panel, and a selection can be deleted, copied, shared or totalled
 * through a contextual action mode. initialize loads the ad, attaches the adapter and the
 * multi-choice listener, then fills the list from calculatorHistory.getTapeEntries(). Every later
 * change reloads through refreshHistory, which also refreshes the history-limit summary.
 * selectedItem is the state shared between startEditing and saveEditedItem, and each completed
 * action logs an analytics event under the history category.
 */
package com.lorrazo.android.calculator.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import common.android.app.util.AdLoader;
import common.android.app.util.DialogBuilder;
import common.android.app.util.ShareHelper;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.lorrazo.android.calculator.AppStatePrefs;
import com.lorrazo.android.calculator.CalculatorApp;
import com.lorrazo.android.calculator.R;
import com.lorrazo.android.calculator.adapter.HistoryAdapter;
import com.lorrazo.android.calculator.engine.Calculation;
import com.lorrazo.android.calculator.engine.CalculatorBase;
import com.lorrazo.android.calculator.engine.CalculatorEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows a history list.
 */
public class HistoryActivity extends BaseActivity {
    View rootView;

    AdView adView;

    ListView listView;

    TextView increaseLimitLink;

    TextView summaryView;

    View editPanel;

    EditText editText;

    Animation showAnimation;

    Animation hideAnimation;

	InputMethodManager inputMethodManager;

    CalculatorEngine calculatorHistory;

    CalculatorApp app;

    ShareHelper shareHelper;

    AppStatePrefs statePrefs;

    DialogBuilder dialogBuilder;

    ClipboardManager clipboardManager;
    HistoryAdapter adapter;
    Calculation selectedItem; //TODO: Calculationはnullを許可しているが、大丈夫？？
    CalculatorBase environment;
    AdLoader adLoader;

    /**
     * The adapter and listener are attached before the first unanimated refresh loads the tape
     * entries into them.
     */
    void initialize() {
    	loadAd();
    	setupList();
    	updateIncreaseLimitLink();
    	refreshHistory(false);
    }

    private void loadAd() {
        adLoader.load(adView);
    }

    private void setupList() {
        listView.setAdapter(adapter);
        // MULTIPLE_MODAL opens an action mode once an item is checked by long-press, and routes
        // its menu and check events to multiChoiceListener.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(multiChoiceListener);
    }

    void openSettings() {
    	// The panel is hidden without animation because the screen is about to be covered by
    	// settings.
    	hideEditPanel(false);
    	new SettingsActivity_.IntentBuilder(this).start();
    	trackEvent(R.string.ga_label_increase_max_history_count);
    }

    /**
     * Writes the edited text back into the entry picked by startEditing, persists it, and clears
     * selectedItem, so a second save without a new pick only logs. The panel is hidden and the
     * list reloaded in either case.
     */
    void saveEditedItem() {
        if (selectedItem != null) {
            selectedItem.setExpression(editText.getText().toString());
            selectedItem.save();
            selectedItem = null;
        } else {
            Crashlytics.log("mSelectedHistory is null");
        }

        hideEditPanel(true);
        refreshHistory(false);
        trackEvent(R.string.ga_label_edit);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open edit panel first; the activity finishes normally only when the panel
        // is not visible.
        if (editPanel.getVisibility() == View.VISIBLE) {
            hideEditPanel(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Re-read on every return, so a limit changed in settings shows up here.
    	updateSummary();
    }

    private AbsListView.MultiChoiceModeListener multiChoiceListener = new AbsListView.MultiChoiceModeListener() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = new MenuInflater(getApplicationContext());
            inflater.inflate(R.menu.activity_history_action, menu);
            // Starting a selection closes any open edit panel so editing and multi-select never
            // overlap.
            hideEditPanel(true);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu needed no update.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_delete:
                    // The action mode stays open here; it is finished only by the dialog's
                    // positive button after deletion.
                    showDeleteConfirmation(mode);
                    break;

                case R.id.menu_select_all:
                    selectAll();
                    trackEvent(R.string.ga_label_select_all);
                    break;

                case R.id.menu_copy:
                    copyToClipboard();
                    mode.finish();
                    trackEvent(R.string.ga_label_clipboard);
                    break;

                case R.id.menu_total:
                    // Total needs at least two selected entries; otherwise the mode stays open and
                    // a snackbar asks for more.
                    if (showTotal()) {
                        mode.finish();
                        trackEvent(R.string.ga_label_total);
                    } else {
                        Snackbar.make(rootView, R.string.warn_select_more_than_2, Snackbar.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.menu_share:
                    shareSelected();
                    mode.finish();
                    trackEvent(R.string.ga_label_share);
                    break;

                default:
                    return false;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        }

        private void showDeleteConfirmation(final ActionMode mode) {
            // The negative button gets a null listener, so cancelling only dismisses the dialog
            // and keeps the selection.
            dialogBuilder.createConfirmDialog(HistoryActivity.this, R.string.ask_delete,
                    (dialogInterface, i) -> {
                        deleteSelected();
                        mode.finish();
                        trackEvent(R.string.ga_label_delete);
                    }, null)
                    .show();
        }

        private void deleteSelected() {
            // Each selected entry deletes itself; the list then reloads from the tape so removed
            // rows disappear.
            for (Calculation item : getSelectedItems()) {
                item.delete();
            }
            refreshHistory(false);
        }

        private void selectAll() {
            // Checks every adapter position, which updates the modal selection just as manual taps
            // would.
            for (int i = 0; i < adapter.getCount(); i++) {
                listView.setItemChecked(i, true);
            }
        }

        private void shareSelected() {
            // Shares each entry's formatted result; if no app can handle the share intent a
            // snackbar is shown instead.
            ArrayList<String> texts = new ArrayList<>();
            for (Calculation each : getSelectedItems()) {
                texts.add(each.getFormattedResult());
            }
            try {
                startActivity(shareHelper.createShareIntent(texts));
            } catch (android.content.ActivityNotFoundException e) {
                Snackbar.make(rootView, R.string.err_activity_not_found, Snackbar.LENGTH_SHORT).show();
            }
        }

        private void copyToClipboard() {
            ArrayList<String> texts = new ArrayList<>();
            for (Calculation each : getSelectedItems()) {
                texts.add(each.getFormattedResult());
            }

            // The joined text goes on the clipboard under the calculation-result label and is also
            // echoed in the snackbar.
            String copied = shareHelper.joinTexts(texts);
            ClipData clip = ClipData.newPlainText(getString(R.string.calculation_result), copied);
            clipboardManager.setPrimaryClip(clip);

            Snackbar.make(rootView, getString(R.string.copy_to_clipboard, copied), Snackbar.LENGTH_SHORT).show();
        }

        /**
         * @return false if the action could not be done.
         */
        private boolean showTotal() {
            // Replays the selected results into the engine as a chain of additions. Example:
            // results 5, -3, 2 become ALL_CLEAR, "5", ADD, "3", SWITCH_SIGN, ADD, "2", COMMIT,
            // committing 5 + (-3) + 2 = 4, after which the list reloads with animation.
            List<Calculation> items = getSelectedItems();
            if (items.size() < 2) {
                return false;
            }

            try {
                // Clears any pending input or operator so nothing earlier joins the sum.
                calculatorHistory.processCommand(CalculatorEngine.Command.ALL_CLEAR);
                int i = 0;
                for (Calculation item : items) {
                    // The entry takes digits only, so a negative result is typed unsigned and then
                    // switched.
                    boolean negative = item.getResult().startsWith("-");
                    calculatorHistory.inputString(item.getResult().substring(negative ? 1 : 0));
                    if (negative) {
                        calculatorHistory.processCommand(CalculatorEngine.Command.SWITCH_SIGN);
                    }
                    // Only the last item gets COMMIT instead of ADD, so the chain ends with a
                    // result rather than a dangling operator.
                    CalculatorEngine.Command command = i == items.size() - 1 ?
                            CalculatorEngine.Command.COMMIT : CalculatorEngine.Command.ADD;
                    calculatorHistory.processCommand(command);
                    i++;
                }

                refreshHistory(true);
                // Reports to the launching activity that a new total was computed.
                setResult(RESULT_OK);
                return true;

            } catch (CalculatorEngine.CalculatorException e) {
                // An engine error mid-chain is logged and returned as false, which the caller
                // shows as the select-more snackbar.
                Crashlytics.logException(e);
                return false;
            }
        }

        private List<Calculation> getSelectedItems() {
            ArrayList<Calculation> items = new ArrayList<>();
            // The array can keep positions that were unchecked with value false, so each value is
            // tested; keys are sorted, so items come out in list order.
            SparseBooleanArray selectedPositions = listView.getCheckedItemPositions();
            for (int i = 0; i < selectedPositions.size(); i++) {
                int position = selectedPositions.keyAt(i);
                if (selectedPositions.get(position)) {
                    items.add(adapter.getItem(position));
                }
            }
            return items;
        }
    };

    private void updateIncreaseLimitLink() {
        // The link to raise the history limit is visible only while shareHelper reports enabled.
        if (shareHelper.isEnabled()) {
            increaseLimitLink.setVisibility(View.VISIBLE);
        } else {
            increaseLimitLink.setVisibility(View.GONE);
        }
    }

    private void trackEvent(int labelId) {
        app.getAnalytics().logFeatureWithResources(R.string.ga_category_history, labelId);
    }

    void startEditing(Calculation item) {
    	// Must be set before showEditPanel, which reads the expression from it.
    	selectedItem = item;
        showEditPanel();
    }

    private void showEditPanel() {
        editText.setText(selectedItem.getExpression());
        editPanel.setVisibility(View.VISIBLE);
        editPanel.startAnimation(showAnimation);
    }

    private void hideEditPanel(boolean animation) {
        // Does nothing when the panel is already gone, so callers may call it unconditionally; the
        // soft keyboard is dismissed together with the panel.
        if (editPanel.getVisibility() != View.GONE) {
            editPanel.setVisibility(View.GONE);
            if (animation) {
                editPanel.startAnimation(hideAnimation);
            }
            inputMethodManager.hideSoftInputFromWindow(editPanel.getWindowToken(), 0);
        }
    }

    void initEnvironment() {
        // Passes the environment settings to the history engine.
        calculatorHistory.setSettings(environment);
    }

    private void updateSummary() {
    	// Shows the current maximum history count and resets the increased flag once the new value
    	// has been displayed.
    	summaryView.setText(String.valueOf(statePrefs.maxHistoryCount().get()));
    	if (statePrefs.isMaxHistoryCountIncreased().get()) {
    		statePrefs.edit().isMaxHistoryCountIncreased().put(false).apply();
    	}
    }

    void refreshAdapterData() {
    	adapter.setItemsAnimated(calculatorHistory.getTapeEntries());
    }

    private void refreshHistory(boolean animated) {
    	// The animated path first empties the adapter and then sets the entries through
    	// setItemsAnimated, so the rows animate in; the plain path swaps them in directly.
    	if (animated) {
    		adapter.setItems(Collections.<Calculation>emptyList());
            refreshAdapterData();
            
    	} else {
    		adapter.setItems(calculatorHistory.getTapeEntries());
    	}
    	updateSummary();
    }
}
