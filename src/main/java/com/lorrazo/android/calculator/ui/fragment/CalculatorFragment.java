/*
 * Runs a calculator screen on top of a CalculatorEngine. Taps and hardware keys become input
 * strings or Commands for the engine, and each change is redrawn through updateDisplay, which also
 * fades status indicators in and out and opens or closes the memo panel. The engine, its settings
 * object (environment), the tape entry being annotated (memoEditor) and a parcel snapshot are
 * shared fields that the lifecycle steps rebuild or replace. initEnvironment calls a method on
 * calculator, so a calculator must be loaded or restored before onResume runs; any code that
 * replaces calculator must call observeSelection again.
 */
package com.lorrazo.android.calculator.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.lorrazo.android.calculator.AppSettings;
import com.lorrazo.android.calculator.AppStatePrefs;
import com.lorrazo.android.calculator.CalculatorApp;
import com.lorrazo.android.calculator.R;
import com.lorrazo.android.calculator.engine.Calculation;
import com.lorrazo.android.calculator.engine.CalculatorBase;
import com.lorrazo.android.calculator.engine.CalculatorEngine;
import com.lorrazo.android.calculator.engine.CalculatorEngine.CalculatorException;
import com.lorrazo.android.calculator.engine.CalculatorEngine.Command;
import com.lorrazo.android.calculator.engine.CalculatorImpl;
import com.lorrazo.android.calculator.ui.activity.HistoryActivity_;
import com.lorrazo.android.calculator.ui.activity.SettingsActivity_;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class CalculatorFragment extends BaseFragment implements View.OnKeyListener
{
	/**
	 * Holds the current input, operator, memory and tape. onHistoryResult swaps in a new instance,
	 * so other code should not keep its own reference.
	 */
	CalculatorEngine calculator;
	/**
	 * Rebuilt from the application context on every resume, then passed to the calculator and to
	 * any open memo entry.
	 */
	CalculatorBase environment;
	CalculatorApp app;
	AppSettings settings;
	AppStatePrefs statePrefs;

	/**
	 * Snapshot taken just before history opens. Only a RESULT_OK result turns it back into a
	 * calculator and clears it.
	 */
	Parcel savedState;

	Vibrator vibrator;
	InputMethodManager inputMethodManager;
	ClipboardManager clipboard;

	Animation fadeIn;
	Animation fadeOut;
	Animation slideIn;
	Animation slideOut;

	private boolean vibrateEnabled;

	/**
	 * Key codes that are down right now. A repeated ACTION_DOWN for a key in this list is ignored
	 * until its ACTION_UP removes it.
	 */
	private List<Integer> pressedKeyCodes = new ArrayList<Integer>();

	/**
	 * The check for an already visible panel keeps an open memo's typed text from being cleared on
	 * each redraw. The text is cleared only when the panel first appears, and nothing shows while
	 * quick memo is turned off.
	 */
	private void showMemoPanel() {
		if (memoPanel.getVisibility() != View.VISIBLE && settings.getQuickMemoEnabled().get()) {
			memoEditText.setText("");
			memoPanel.setVisibility(View.VISIBLE);
			memoPanel.startAnimation(slideIn);
		}
	}

	/**
	 * Animates only a switch between VISIBLE and INVISIBLE. A call that asks for the current state
	 * returns without restarting the fade, and a GONE view is left unchanged in both directions.
	 */
	private void animateVisibility(View view, boolean visible) {
		if (visible) {
			if (view.getVisibility() != View.INVISIBLE) {
				return;
			} else {
				view.setVisibility(View.VISIBLE);
				view.startAnimation(fadeIn);
			}
		} else {
			if (view.getVisibility() != View.VISIBLE) {
				return;
			} else {
				view.setVisibility(View.INVISIBLE);
				view.startAnimation(fadeOut);
			}
		}
	}

	/**
	 * The listener only stores the latest tape entry. The next updateDisplay uses it to decide
	 * whether the memo panel is shown.
	 */
	private void observeSelection() {
		calculator.setTapeListener(new CalculatorEngine.TapeListener() {
			@Override
			public void onTapeChanged(Calculation entry) {
				memoEditor = entry;
			}
		});
	}

	private void updateDisplay() {
		String displayString = calculator.formatDisplay();
		displayText.setText(displayString);

		// Each indicator fades on its own engine flag, and animateVisibility skips views that are
		// already in the wanted state.
		animateVisibility(memoryIndicator, calculator.isMemoryModified());

		animateVisibility(gtIndicator, calculator.hasValues());
		animateVisibility(operatorText, calculator.getOperator() != null);
		animateVisibility(statusConstText, calculator.hasSecondOperand());
		animateVisibility(taxModeText, calculator.hasTaxState());

		// When there is no operator the old symbol stays in the view, but the view has just been
		// faded out.
		if (calculator.hasOperator()) {
			operatorText.setText(calculator.getOperator().symbol);
		}
		if (calculator.hasSecondOperand()) {
			statusConstText.setText(getString(R.string.status_const, calculator.formatConstant()));
		}
		if (calculator.hasTaxState()) {
			int text;
			// Any tax mode other than TAX_IN or TAX_OUT shows the generic amount-of-tax label.
			switch (calculator.getTaxMode()) {
				case TAX_IN:
					text = R.string.tax_in;
					break;
				case TAX_OUT:
					text = R.string.tax_out;
					break;
				default:
					text = R.string.amount_of_tax;
					break;
			}
			taxModeText.setText(text);
		}

		historyText.setText(calculator.getTapeText());
		// memoEditor is set by the tape listener and cleared by digit and operator clicks, so a
		// single redraw after a new tape entry opens the panel and the next key press closes it.
		if (memoEditor != null) {
			showMemoPanel();
		} else {
			hideMemoPanel(true);
		}

		// Scrolling comes after the text is set so it uses the new width. The format warning is
		// checked against the same string that was just shown.
		scrollToEnd();
		warnFormatDisabled(displayString);
	}

	/**
	 * Reads and clears the tag in one pass, so a touch click that follows a keyboard click
	 * vibrates again.
	 */
	private void handleHapticFeedback(View view) {
		// A TRUE tag marks a click triggered from the hardware keyboard, which gets no vibration
		Boolean fromHardwareKey = (Boolean) view.getTag();

		if (vibrateEnabled && ((fromHardwareKey == null) || !fromHardwareKey)) {
			// 40 ms pulse.
			vibrator.vibrate(40);
		}
		view.setTag(null);
	}

	/**
	 * Also hides the soft keyboard that the memo EditText may have opened. Callers that leave the
	 * screen pass false so no slide-out runs.
	 */
	private void hideMemoPanel(boolean animate) {
		if (memoPanel.getVisibility() != View.GONE) {
			memoPanel.setVisibility(View.GONE);
			if (animate) {
				memoPanel.startAnimation(slideOut);
			}
			inputMethodManager.hideSoftInputFromWindow(memoPanel.getWindowToken(), 0);
		}
	}

	private void updateDoubleZeroLabel() {
		if (settings.get000Enabled().get()) {
			buttonDoubleZero.setText("000");
		} else {
			buttonDoubleZero.setText("00");
		}
	}

	/**
	 * Loads the stored calculator unless one was restored from the saved state, which gets the
	 * settings it was saved without.
	 */
	private void initCalculator() {
		if (calculator == null) {
			calculator = CalculatorEngine.load(app.getDatabase(), environment);
		} else {
			calculator.setSettings(environment);
		}
		// An entry that is still being annotated gets the new settings as well.
		if (memoEditor != null) {
			memoEditor.setEnvironment(environment);
		}
		observeSelection();
	}

	/**
	 * Called on every resume so changed settings take effect. Needs calculator already set.
	 */
	private void initEnvironment() {
		environment = CalculatorImpl.create(getActivity().getApplicationContext());
		calculator.setSettings(environment);
	}

	// Tax labels are read in the US locale so that button text can be turned into commands
	private void loadTaxLabels() {
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		Locale currentLocale = config.locale;
		config.locale = Locale.US;
		resources.updateConfiguration(config, null);
		taxInLabel = resources.getString(R.string.tax_in);
		taxOutLabel = resources.getString(R.string.tax_out);
		// Putting the saved locale back keeps all other resources in the user's language. Only the
		// two tax labels are read in US English.
		config.locale = currentLocale;
		resources.updateConfiguration(config, null);
	}

	@SuppressLint("SetTextI18n")
	private void updateModeLabels() {
		decimalButton.setText(environment.getHelper().getLabel());
		displayText.setText(calculator.formatDisplay());
	}

	/**
	 * Set the first time the display is too long to format. Nothing here resets it, so the
	 * snackbar appears at most once per fragment instance.
	 */
	boolean formatWarningShown;

	private void warnFormatDisabled(String text) {
		if (!formatWarningShown) {
			if (environment.isTooLong(text)) {
				Snackbar.make(getView(), R.string.warn_format_disabled, Snackbar.LENGTH_LONG).show();
				formatWarningShown = true;
			}
		}
	}

	/**
	 * Counts commit-button presses that processCommand accepted. A press that throws
	 * CalculatorException skips the increment.
	 */
	int commitCount;

	public int getCommitCount() {
		return commitCount;
	}

	/**
	 * Tax labels load first; the calculator is then loaded from storage, unless it was restored.
	 */
	void reloadConfiguration() {
		loadTaxLabels();
		initCalculator();
	}

	void refreshViews() {
		updateModeLabels();
		updateDisplay();
	}

	/**
	 * Returns true when it closed the panel, so a caller can tell whether the request was used up.
	 */
	public boolean closeMemoPanelIfShown() {
		if (memoPanel.getVisibility() == View.VISIBLE) {
			hideMemoPanel(true);
			return true;
		}
		return false;
	}

	Calculation memoEditor;

	/**
	 * Button text equal to a key is replaced by the matching label, which loadTaxLabels reads in
	 * the US locale.
	 */
	String taxInKey, taxInLabel, taxOutKey, taxOutLabel;

	/**
	 * Clears memoEditor first, so the redraw below hides the memo panel unless the command adds a
	 * new tape entry. Example: a button showing taxInKey is turned into taxInLabel before
	 * Command.fromSymbol parses it, and the analytics event records that translated label.
	 */
	void onOperatorClick(View view) {
		memoEditor = null;
		String keyLabel = ((TextView) view).getText().toString();
		if (keyLabel.equals(taxInKey)) {
			keyLabel = taxInLabel;
		}
		if (keyLabel.equals(taxOutKey)) {
			keyLabel = taxOutLabel;
		}
		Command command = Command.fromSymbol(keyLabel);
		try {
			calculator.processCommand(command);
			if (view.getId() == R.id.btn_commit) {
				this.commitCount++;
				// The first-calculation time is written only when no value exists yet, so later
				// commits never move it.
				if (!statePrefs.firstCalculateDate().exists()) {
					statePrefs.edit().firstCalculateDate()
							.put(new Date().getTime()).apply();
				}
			}
		} catch (CalculatorException e) {
			// The error is only logged. Haptics, the redraw and the analytics event below still
			// run.
			trackError(e.getMessage());
		}
		handleHapticFeedback(view);
		updateDisplay();
		trackEvent(R.string.ga_category_command, keyLabel);
	}

	// Maps hardware keyboard keys to the matching calculator buttons
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		View target = null;
		switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				// Example: holding "5" sends repeated ACTION_DOWN events, but only the first one
				// reaches button5 until the key is released.
				if (!pressedKeyCodes.contains(keyCode)) {
					pressedKeyCodes.add(keyCode);
				} else {
					return false;
				}
				switch (keyCode) {
					case KeyEvent.KEYCODE_0:
					case KeyEvent.KEYCODE_NUMPAD_0:
						target = button0;
						break;
					case KeyEvent.KEYCODE_1:
					case KeyEvent.KEYCODE_NUMPAD_1:
						target = button1;
						break;
					case KeyEvent.KEYCODE_2:
					case KeyEvent.KEYCODE_NUMPAD_2:
						target = button2;
						break;
					case KeyEvent.KEYCODE_3:
					case KeyEvent.KEYCODE_NUMPAD_3:
						target = button3;
						break;
					case KeyEvent.KEYCODE_4:
					case KeyEvent.KEYCODE_NUMPAD_4:
						target = button4;
						break;
					case KeyEvent.KEYCODE_5:
					case KeyEvent.KEYCODE_NUMPAD_5:
						target = button5;
						break;
					case KeyEvent.KEYCODE_6:
					case KeyEvent.KEYCODE_NUMPAD_6:
						target = button6;
						break;
					case KeyEvent.KEYCODE_7:
					case KeyEvent.KEYCODE_NUMPAD_7:
						target = button7;
						break;
					case KeyEvent.KEYCODE_8:
					case KeyEvent.KEYCODE_NUMPAD_8:
						target = button8;
						break;
					case KeyEvent.KEYCODE_9:
					case KeyEvent.KEYCODE_NUMPAD_9:
						target = button9;
						break;
					case KeyEvent.KEYCODE_COMMA:
					case KeyEvent.KEYCODE_PERIOD:
					case KeyEvent.KEYCODE_NUMPAD_DOT:
					case KeyEvent.KEYCODE_NUMPAD_COMMA:
						target = buttonDecimal;
						break;
					case KeyEvent.KEYCODE_SLASH:
					case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
						target = buttonDivide;
						break;
					case KeyEvent.KEYCODE_STAR:
					case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
						target = buttonMultiply;
						break;
					case KeyEvent.KEYCODE_MINUS:
					case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
						target = buttonSubtract;
						break;
					case KeyEvent.KEYCODE_PLUS:
					case KeyEvent.KEYCODE_NUMPAD_ADD:
						target = buttonAdd;
						break;
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_EQUALS:
					case KeyEvent.KEYCODE_NUMPAD_ENTER:
					case KeyEvent.KEYCODE_NUMPAD_EQUALS:
						target = buttonEnter;
						break;
					case KeyEvent.KEYCODE_FORWARD_DEL:
						target = buttonDelete;
						break;
					case KeyEvent.KEYCODE_DEL:
						target = buttonBackspace;
						break;
					case KeyEvent.KEYCODE_ESCAPE:
						target = buttonClear;
						break;
					case KeyEvent.KEYCODE_I:
						target = buttonPercent;
						break;
				}
				if (target != null) {
					// The TRUE tag tells handleHapticFeedback to skip vibration for this click.
					target.setTag(true);
					target.performClick();
					return true;
				}
				// Unmapped keys return false, so the system can still handle them.
				return false;
			case KeyEvent.ACTION_UP:
				// The Integer cast makes this remove by value. remove(int) would treat the key
				// code as a list index.
				pressedKeyCodes.remove((Integer) keyCode);
				return false;
			case KeyEvent.ACTION_MULTIPLE:
			default:
				return false;
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		boolean clipboard_has_data = false;
		if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType("text/plain")) {
			ClipData.Item clip = clipboard.getPrimaryClip().getItemAt(0);
			if (clip != null && clip.getText() != null) {
				String paste = clip.getText().toString();
				if (Pattern.compile("\\d").matcher(paste).find() && !paste.startsWith("http") && !paste.startsWith("https")) {
					clipboard_has_data = true;
				}
			}
		}
		if (!clipboard_has_data) {
			menu.removeItem(R.id.menu_paste);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		initEnvironment();
		updateDoubleZeroLabel();
		vibrateEnabled = settings.getVibrateEnabled().get();
		getActivity().supportInvalidateOptionsMenu();
	}

	/**
	 * Empty text saves nothing, but the panel is still closed and the entry dropped.
	 */
	void onMemoAdd() {
		if (!TextUtils.isEmpty(memoEditText.getText())) {
			memoEditor.setExpression(memoEditText.getText().toString());
			memoEditor.save();
		}
		memoEditor = null;
		hideMemoPanel(true);
		trackEventWithLabelRes(R.string.ga_category_memo, R.string.ga_label_add);
	}

	/**
	 * The button's text is the input, so the double-zero button enters "00" or "000" depending on
	 * its current label. Only the double-zero and decimal buttons send an analytics event.
	 */
	void onDigitClick(View view) {
		memoEditor = null;
		String text = ((TextView) view).getText().toString();
		calculator.inputString(text);
		updateDisplay();
		handleHapticFeedback(view);
		int id = view.getId();
		if (id == R.id.btn_00 || id == R.id.btn_dot) {
			trackEvent(R.string.ga_category_value, text);
		}
	}

	/**
	 * Copies the formatted text on screen, not a raw number.
	 */
	void copyResultToClipboard() {
		String text = displayText.getText().toString();
		ClipData data = ClipData.newPlainText(getString(R.string.calculation_result), text);
		clipboard.setPrimaryClip(data);
		Snackbar.make(getView(), getString(R.string.copy_to_clipboard, text), Snackbar.LENGTH_SHORT).show();
		trackEventWithLabelRes(R.string.ga_category_calculator, R.string.ga_label_clipboard);
	}

	/**
	 * The engine is written to a parcel before history opens, so onHistoryResult can rebuild it.
	 * The panel closes without animation because the screen is being left.
	 */
	void openHistory() {
		savedState = calculator.toParcel();
		memoEditor = null;
		hideMemoPanel(false);
		HistoryActivity_.IntentBuilder builder_ = new HistoryActivity_.IntentBuilder(this);
		builder_.withCalculator(calculator).startForResult(HISTORY_RESULT);
	}

	void pasteFromClipboard() {
		// Reads the first clip item directly. It relies on the paste item being shown only when
		// onPrepareOptionsMenu found text there.
		String paste = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		try {
			calculator.inputText(paste);
		} catch (CalculatorException e) {
			trackError(e.getMessage());
		}
		updateDisplay();
		String text = getString(R.string.paste_from_clipboard) + ": " + paste;
		Snackbar.make(getView(), text, Snackbar.LENGTH_LONG).show();
		trackEventWithLabelRes(R.string.ga_category_calculator, R.string.ga_label_paste);
	}

	void openSettings() {
		memoEditor = null;
		hideMemoPanel(false);
		SettingsActivity_.IntentBuilder builder_ = new SettingsActivity_.IntentBuilder(this);
		builder_.start();
	}

	/**
	 * Other result codes leave the current calculator and the snapshot as they are.
	 */
	void onHistoryResult(int resultCode) {
		if (resultCode == Activity.RESULT_OK && savedState != null) {
			calculator = CalculatorEngine.restoreFromParcel(savedState, environment);
			observeSelection();
			savedState = null;
		}
	}

	void scrollToEnd() {
		// A fragment that is no longer alive has no views worth scrolling.
		if (!isAlive()) {
			return;
		}
		// Scrolls only when the text is wider than its viewport, keeping the newest digits and
		// tape text in view.
		if (valueScroll.getWidth() < displayText.getWidth()) {
			valueScroll.fullScroll(View.FOCUS_RIGHT);
		}
		if (historyScroll.getWidth() < historyText.getWidth()) {
			historyScroll.fullScroll(View.FOCUS_RIGHT);
		}
	}

	void trackEventWithLabelRes(int category, int label) {
		trackEvent(category, getString(label));
	}

	void trackEvent(int category, String label) {
		app.getAnalytics().logFeatureWithItem(category, label);
	}

	void trackError(String message) {
		app.getAnalytics().logErrorEvent(message);
	}

	/**
	 * Request code for the history activity result.
	 */
	static final int HISTORY_RESULT = 1;

	TextView displayText;

	View memoryIndicator;

	View gtIndicator;

	TextView statusConstText;

	TextView operatorText;

	TextView taxModeText;

	TextView historyText;

	HorizontalScrollView valueScroll;

	HorizontalScrollView historyScroll;

	View memoPanel;

	EditText memoEditText;

	Button decimalButton;

	View buttonDivide;

	View buttonMultiply;

	View buttonAdd;

	View buttonSubtract;

	View buttonClear;

	View buttonEnter;

	View buttonDelete;

	View buttonBackspace;

	View buttonPercent;

	View button0;

	View button1;

	View button2;

	View button3;

	View button4;

	View button5;

	View button6;

	View button7;

	View button8;

	View button9;

	View buttonDecimal;

	Button buttonDoubleZero;
}
