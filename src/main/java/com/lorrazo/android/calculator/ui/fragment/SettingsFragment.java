/*
 * Settings screen built on the platform PreferenceFragment. It chooses which preferences appear,
 * keeps summaries in step with stored values and logs each change or click to analytics. onCreate
 * points the preference manager at the "AppSetting" file and loads Japanese rounding-mode names.
 * initPreferences then wires the listeners, removes regional and unavailable entries and fills the
 * summaries. The recommend actions launch share intents through startShareIntent, which raises the
 * stored history limit after each successful launch.
 */
package com.lorrazo.android.calculator.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import common.android.app.sharing.AppSharer;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.lorrazo.android.calculator.AppSettings;
import com.lorrazo.android.calculator.AppStatePrefs;
import com.lorrazo.android.calculator.CalculatorApp;
import com.lorrazo.android.calculator.R;
import com.lorrazo.android.calculator.engine.CalculatorNotifier;

import java.util.Locale;

public class SettingsFragment extends PreferenceFragment {

    CalculatorApp app;
    AppSettings appPrefs;
    AppStatePrefs statePrefs;
    AppSharer sharer;
    CalculatorNotifier notificationController;

    /**
     * modeValues holds mode numbers as strings, and indexOfValue turns a stored mode into an index
     * used in modeNames and japaneseModeNames too, so all three arrays must stay aligned.
     */
    String[] modeValues;
    String[] modeNames;

    /**
     * Filled once in onCreate and read only to build tracking labels.
     */
    private String[] japaneseModeNames;

    PreferenceCategory behaviorCategory;
    PreferenceCategory regionalCategory;

    Preference keepScreenOnPref;
    Preference notificationPref;
    Preference quickMemoPref;
    Preference vibratePref;
    Preference indianSeparatorPref;
    Preference historyPref;

    Preference consumptionTaxPref;
    Preference decimalScalePref;
    Preference roundingModePref;
    Preference taxPercentagePref;
    Preference taxRoundingModePref;

    /**
     * Resolves the label resource to a string in the current locale before logging it.
     */
    private void trackEventResLabel(int action, int labelResId) {
        trackEvent(action, getString(labelResId));
    }

    /**
     * Every event is logged under the setting category, with action as a string resource id and
     * label as free text.
     */
    private void trackEvent(int action, String label) {
        app.getAnalytics().logFeatureWithResourcesAndContent(R.string.ga_category_setting, action, label);
    }

    private void startShareIntent(@Nullable Intent intent) {
        // A null intent from the sharer gets the same snackbar as a launch that finds no activity.
        if (intent == null) {
            Snackbar.make(getView(), R.string.err_activity_not_found, BaseTransientBottomBar.LENGTH_SHORT).show();
            return;
        }
        try {
            startActivity(intent);
            // Reached only when startActivity did not throw, so a failed or absent share never
            // raises the history limit.
            increaseHistoryLimit();
        } catch (ActivityNotFoundException e) {
            Snackbar.make(getView(), R.string.err_activity_not_found, BaseTransientBottomBar.LENGTH_SHORT).show();
        }
    }

    /**
     * The rounding summaries go through indexOfValue, so a stored mode missing from modeValues
     * throws IllegalStateException here.
     */
    private void updateSummaries() {
        decimalScalePref.setSummary(String.valueOf(appPrefs.getDecimalScale().get()));
        roundingModePref.setSummary(modeNames[indexOfValue(appPrefs.getRoundingMode().get())]);
        taxPercentagePref.setSummary(String.valueOf(appPrefs.getTaxPercentage().get()));
        taxRoundingModePref.setSummary(modeNames[indexOfValue(appPrefs.getTaxRoundingMode().get())]);
    }

    private void increaseHistoryLimit() {
        // Example: a stored limit of 50 becomes 60 here, and after the write 60 minus 10 gives 50,
        // so the tracked label carries the limit from before this increase.
        int maxHistoryCount = statePrefs.maxHistoryCount().get() + 10;
        // At or past Integer.MAX_VALUE - 1000 nothing is stored and only the toast is shown.
        if (maxHistoryCount < Integer.MAX_VALUE - 1000) {
            // The new limit and the increased flag go through one editor and are applied together.
            statePrefs.edit()
                .maxHistoryCount().put(maxHistoryCount)
                .isMaxHistoryCountIncreased().put(true)
                .apply();

            maxHistoryCount -= 10;
            trackEvent(R.string.ga_action_state, getString(R.string.ga_label_max_history_count) + ": " + maxHistoryCount);

        } else {
            Toast.makeText(getActivity(), R.string.warn_max_history_count_reached_to_max, Toast.LENGTH_LONG).show();
        }
    }

    private void hideRegionalPreferences() {
        // A default locale country of Japan or India takes the consumption tax preference off the
        // regional category, and every other country keeps it.
        String country = Locale.getDefault().getCountry();
        if (country.equals(Locale.JAPAN.getCountry()) || country.equals("IN")
        ) {
            regionalCategory.removePreference(consumptionTaxPref);
        }
    }

    // Reads the rounding mode names in Japanese for tracking, then restores the locale.
    private void loadJapaneseModeNames() {
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        // This is the live Configuration from getResources, so the old locale is saved to be put
        // back. Without the second updateConfiguration, later lookups through these resources
        // would stay Japanese.
        Locale currentLocale = config.locale;
        config.locale = Locale.JAPANESE;
        res.updateConfiguration(config, res.getDisplayMetrics());
        japaneseModeNames =
            res.getStringArray(R.array.rounding_mode_entries);
        config.locale = currentLocale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Each feature the sharer reports as unavailable loses its entry in the behavior category, and
     * the count checks further down see only what is left after those removals.
     */
    private void removeUnavailablePreferences() {
        if (!sharer.isKeepScreenOnAvailable()) {
            behaviorCategory.removePreference(keepScreenOnPref);
        }

        if (!sharer.isResidentNotificationAvailable()) {
            behaviorCategory.removePreference(notificationPref);
        }

        if (!sharer.isQuickMemoAvailable()) {
            behaviorCategory.removePreference(quickMemoPref);
        }

        if (!sharer.isVibrateAvailable()) {
            behaviorCategory.removePreference(vibratePref);
        }

        if (!sharer.isIndianSeparatorAvailable()) {
            behaviorCategory.removePreference(indianSeparatorPref);
        }

        if (2 < behaviorCategory.getPreferenceCount()
            || !sharer.isHistoryAvailable()
            ) {
            behaviorCategory.removePreference(historyPref);
        }

        // A behavior category left with a single preference is removed from the screen as a whole.
        if (1 == behaviorCategory.getPreferenceCount()) {
            getPreferenceScreen().removePreference(behaviorCategory);
        }
    }

    private void setPreferenceListeners() {
        decimalScalePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning false rejects empty text, so the stored value and summary stay as they
                // were. Returning true lets the new text be saved once the summary and tracking
                // are done.
                String editedText = (String) newValue;
                if (TextUtils.isEmpty(editedText)) {
                    return false;
                } else {
                    onDecimalScaleChanged(editedText);
                    return true;
                }
            }
        });

        taxPercentagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Same rule as the decimal scale listener: empty text is rejected, and anything
                // else is shown as the summary and tracked.
                String editedText = (String) newValue;
                if (TextUtils.isEmpty(editedText)) {
                    return false;
                } else {
                    onTaxPercentageChanged(editedText);
                    return true;
                }
            }
        });
    }


    /**
     * Linear search that parses each entry with Integer.parseInt. For example, with modeValues
     * "0","1","4" and a value of 4 it returns 2. An entry that is not a number throws
     * NumberFormatException, and an absent value throws IllegalStateException.
     */
    private int indexOfValue(int value) {
        int i = 0;
        for (String v : modeValues) {
            if (Integer.parseInt(v) == value) {
                return i;
            }
            i++;
        }
        throw new IllegalStateException("unknown value: " + value);
    }

    // region Preference event handlers
    void initPreferences() {
        // Listeners are set before any removal, and summaries are filled last from the stored
        // values.
        setPreferenceListeners();
        hideRegionalPreferences();
        removeUnavailablePreferences();
        updateSummaries();
    }

    void onEnabledChanged(boolean value) {
        // Each boolean handler logs the key text, a colon and the new value.
        trackEvent(R.string.ga_action_change, getString(R.string.prefs_key_000_enabled) + ":" + value);
    }

    void onDecimalScaleChanged(String decimalScale) {
        decimalScalePref.setSummary(decimalScale);
        trackEvent(R.string.ga_action_change, getString(R.string.ga_label_decimal_scale) + ":" + decimalScale);
    }

    void onIndianSeparatorChanged(boolean value) {
        trackEvent(R.string.ga_action_change, getString(R.string.prefs_key_indian_separator_enabled) + ":" + value);
    }

    void onKeepScreenOnChanged(boolean value) {
        trackEvent(R.string.ga_action_change, getString(R.string.prefs_key_keep_screen_on) + ":" + value);
    }

    void onResidentNotificationChanged(boolean value) {
        // Shows or hides the resident notification before the change is tracked.
        notificationController.setVisible(value);
        trackEvent(R.string.ga_action_change, getString(R.string.prefs_key_notification_resident_enabled) + ":" + value);
    }

    void onQuickMemoChanged(boolean value) {
        trackEvent(R.string.ga_action_change, getString(R.string.prefs_key_quick_memo) + ":" + value);
    }

    void onRoundingModeChanged(int roundingMode) {
        // The summary uses modeNames in the current locale, while the tracked label uses
        // japaneseModeNames at the same index, so the logged text does not change with the device
        // language.
        roundingModePref.setSummary(modeNames[indexOfValue(roundingMode)]);
        trackEvent(R.string.ga_action_change, getString(R.string.ga_label_rounding_mode) + ":" + japaneseModeNames[indexOfValue(roundingMode)]);
    }

    void onTaxPercentageChanged(String taxPercentage) {
        taxPercentagePref.setSummary(taxPercentage);
        trackEvent(R.string.ga_action_change, getString(R.string.ga_label_tax_percentage) + ":" + taxPercentage);
    }

    void onTaxRoundingModeChanged(int taxRoundingMode) {
        taxRoundingModePref.setSummary(modeNames[indexOfValue(taxRoundingMode)]);
        // Same split as the rounding mode: a localized summary and a Japanese tracking label.
        trackEvent(R.string.ga_action_change, getString(R.string.ga_label_tax_rounding_mode) + ":" + japaneseModeNames[indexOfValue(taxRoundingMode)]);
    }

    void onVibrateChanged(boolean value) {
        trackEvent(R.string.ga_action_change, getString(R.string.prefs_key_vibrate) + ":" + value);
    }


    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the preferences are bound, so they read and write the "AppSetting" file
        // rather than the default shared preferences.
        getPreferenceManager().setSharedPreferencesName("AppSetting");
        // Runs on each fragment creation, so the Japanese names are ready before any rounding
        // change is tracked.
        loadJapaneseModeNames();
    }

    // end region

    void openPrivacyPolicy() {
        // Launched through the activity, and the click is tracked after the launch call returns.
        getActivity().startActivity(sharer.getPrivacyPolicyIntent());
        trackEventResLabel(R.string.ga_action_click, R.string.privacy_policy);
    }

    void recommendApp() {
        // The click is tracked whether or not the share started, since startShareIntent reports a
        // failure with a snackbar rather than throwing.
        startShareIntent(sharer.getRecommendIntent());
        trackEventResLabel(R.string.ga_action_click, R.string.ga_label_recommend);
    }

    void recommendByEmail() {
        startShareIntent(sharer.getRecommendWithEmailIntent());
        trackEventResLabel(R.string.ga_action_click, R.string.ga_label_recommend_with_email);
    }

    void recommendByFacebook() {
        startShareIntent(sharer.getRecommendWithFacebookIntent());
        trackEventResLabel(R.string.ga_action_click, R.string.ga_label_recommend_with_facebook);
    }

    void recommendByMessenger() {
        startShareIntent(sharer.getRecommendWithFacebookMessengerIntent());
        trackEventResLabel(R.string.ga_action_click, R.string.ga_label_recommend_with_facebook_messenger);
    }

    void recommendByKakaoTalk() {
        startShareIntent(sharer.getRecommendWithKakaoTalkIntent());
        trackEventResLabel(R.string.ga_action_click, R.string.ga_label_recommend_with_kakaotalk);
    }

    void recommendByLine() {
        startShareIntent(sharer.getRecommendWithLineIntent());
        trackEventResLabel(R.string.ga_action_click, R.string.ga_label_recommend_with_line);
    }

    void recommendByWhatsApp() {
        startShareIntent(sharer.getRecommendWithWhatsAppIntent());
        trackEventResLabel(R.string.ga_action_click, R.string.ga_label_recommend_with_whatsapp);
    }
}
