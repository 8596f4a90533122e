/*
 * Extends SettingsFragment by filling in its collaborators and linking each settings row to a
 * parent handler. onCreate installs viewInjector as the current notifier and builds the
 * dependencies before super.onCreate runs. It then loads the settings XML, and the
 * addPreferencesFromResource override looks up rows into the parent's fields, attaches listeners
 * and calls initPreferences before the earlier notifier is put back. The root view returned by
 * onCreateView is kept for internalFindViewById until onDestroyView, and onViewCreated notifies
 * viewInjector once views exist. Every change listener returns true, so Android keeps the new
 * value after the handler runs.
 */
package com.lorrazo.android.calculator.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import common.android.app.sharing.AppSharer;

import com.lorrazo.android.calculator.AppSettings;
import com.lorrazo.android.calculator.AppStatePrefs;
import com.lorrazo.android.calculator.Application_;
import com.lorrazo.android.calculator.R;
import com.lorrazo.android.calculator.engine.NotifierImpl;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

/**
 * Subclass of SettingsFragment that fills the parent's fields, looks up its preferences and
 * attaches their listeners; internalFindViewById(int) looks up views in the root view kept here.
 */
public final class SettingsFragment_
    extends SettingsFragment
    implements HasViews
{

    /**
     * Set in onCreateView and null both before it and after onDestroyView.
     */
    private View rootView_;
    /**
     * Passed to OnViewChangedNotifier.replaceNotifier during onCreate and handed this fragment in onViewCreated; one instance
     * serves the fragment's whole life.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public SettingsFragment_() {
        new HashMap<>();
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        // Example: a lookup made during onCreate, before any view exists, gets null instead of an
        // exception.
        if (rootView_ == null) {
            return null;
        } else {
            // The cast is unchecked. A wrong T fails with ClassCastException where the caller
            // assigns the result, not here.
            return (T) rootView_.findViewById(id);
        }
    }

    /**
     * Runs before super.onCreate, so these fields are already set when the parent's onCreate runs.
     */
    private void initDependencies(Bundle savedInstanceState) {
        Resources resources = getActivity().getResources();
        appPrefs = new AppSettings(getActivity());
        statePrefs = new AppStatePrefs(getActivity());
        // The rounding-mode values and their display entries come from two separate resource
        // arrays.
        modeValues = resources.getStringArray(R.array.rounding_mode_values);
        modeNames = resources.getStringArray(R.array.rounding_mode_entries);
        app = Application_.getInstance();
        // The sharer and the notification controller are both given this fragment as their second
        // argument.
        sharer = AppSharer.create(getActivity(), this);
        notificationController = NotifierImpl.create(getActivity(), this);
    }

    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        // The rows exist only after the parent has inflated the XML, so every findPreference below
        // must follow this call.
        super.addPreferencesFromResource(preferencesResId);

        // findPreference returns null for a key missing from the XML. Each listener below is
        // attached only when its row was found, and the fields assigned here may stay null.
        PreferenceCategory recommendCategory = (PreferenceCategory) findPreference(getString(R.string.prefs_category_recommend));
        PreferenceCategory operationCategory = (PreferenceCategory) findPreference(getString(R.string.prefs_category_operation));
        Preference facebookPreference = findPreference(getString(R.string.prefs_key_recommend_with_facebook));
        Preference messengerPreference = findPreference(getString(R.string.prefs_key_recommend_with_facebook_messenger));
        Preference linePreference = findPreference(getString(R.string.prefs_key_recommend_with_line));
        Preference whatsappPreference = findPreference(getString(R.string.prefs_key_recommend_with_whatsapp));
        Preference kakaotalkPreference = findPreference(getString(R.string.prefs_key_recommend_with_kakaotalk));
        Preference emailPreference = findPreference(getString(R.string.prefs_key_recommend_with_email));
        indianSeparatorPref = findPreference(getString(R.string.prefs_key_indian_separator_enabled));
        decimalScalePref = findPreference(getString(R.string.prefs_key_decimal_scale));
        roundingModePref = findPreference(getString(R.string.prefs_key_rounding_mode));
        taxPercentagePref = findPreference(getString(R.string.prefs_key_tax_percentage));
        taxRoundingModePref = findPreference(getString(R.string.prefs_key_tax_rounding_mode));
        behaviorCategory = (PreferenceCategory) findPreference(getString(R.string.prefs_category_behavior));
        regionalCategory = (PreferenceCategory) findPreference(getString(R.string.prefs_category_regional));
        historyPref = findPreference(getString(R.string.prefs_key_history));
        consumptionTaxPref = findPreference(getString(R.string.prefs_key_consumption_tax));

        // The chained assignment stores the row in the parent's field and in the local used for
        // the null check.
        Preference residentNotificationPreference = notificationPref = findPreference(getString(R.string.prefs_key_notification_resident_enabled));
        if (residentNotificationPreference != null) {
            residentNotificationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The cast expects the row to deliver a Boolean. Any other value type throws
                    // ClassCastException inside the listener.
                    onResidentNotificationChanged((Boolean) newValue);
                    return true;
                }
            });
        }

        Preference vibrationPreference = vibratePref = findPreference(getString(R.string.prefs_key_vibrate));
        if (vibrationPreference != null) {
            vibrationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    onVibrateChanged((Boolean) newValue);
                    return true;
                }
            });
        }

        Preference keepScreenPreference = keepScreenOnPref = findPreference(getString(R.string.prefs_key_keep_screen_on));
        if (keepScreenPreference != null) {
            keepScreenPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    onKeepScreenOnChanged((Boolean) newValue);
                    return true;
                }
            });
        }

        Preference quickMemoPreference = quickMemoPref = findPreference(getString(R.string.prefs_key_quick_memo));
        if (quickMemoPreference != null) {
            quickMemoPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    onQuickMemoChanged((Boolean) newValue);
                    return true;
                }
            });
        }

        Preference zeroZeroZeroPreference = findPreference(getString(R.string.prefs_key_000_enabled));
        if (zeroZeroZeroPreference != null) {
            zeroZeroZeroPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The change listener for the 000 setting calls onEnabledChanged with the new
                    // Boolean.
                    onEnabledChanged((Boolean) newValue);
                    return true;
                }
            });
        }

        if (indianSeparatorPref != null) {
            indianSeparatorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    onIndianSeparatorChanged((Boolean) newValue);
                    return true;
                }
            });
        }

        if (decimalScalePref != null) {
            decimalScalePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The new decimal scale is handed on as the raw String, without parsing here.
                    onDecimalScaleChanged((String) newValue);
                    return true;
                }
            });
        }

        if (roundingModePref != null) {
            roundingModePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // List rows deliver their value as a String. Example: "3" becomes 3, and a
                    // non-numeric value throws NumberFormatException.
                    onRoundingModeChanged(Integer.valueOf((String) newValue));
                    return true;
                }
            });
        }

        if (taxPercentagePref != null) {
            taxPercentagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    onTaxPercentageChanged((String) newValue);
                    return true;
                }
            });
        }

        if (taxRoundingModePref != null) {
            taxRoundingModePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Tax rounding uses the same String-to-Integer parse as the main rounding
                    // mode.
                    onTaxRoundingModeChanged(Integer.valueOf((String) newValue));
                    return true;
                }
            });
        }

        Preference recommendPreference = findPreference(getString(R.string.prefs_key_recommend));
        if (recommendPreference != null) {
            recommendPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Returning true marks the click as handled.
                    recommendApp();
                    return true;
                }
            });
        }

        if (facebookPreference != null) {
            facebookPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Each of the sharing rows follows the same pattern, with its click passed to
                    // its own recommend method.
                    recommendByFacebook();
                    return true;
                }
            });
        }

        if (messengerPreference != null) {
            messengerPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    recommendByMessenger();
                    return true;
                }
            });
        }

        if (linePreference != null) {
            linePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    recommendByLine();
                    return true;
                }
            });
        }

        if (whatsappPreference != null) {
            whatsappPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    recommendByWhatsApp();
                    return true;
                }
            });
        }

        if (kakaotalkPreference != null) {
            kakaotalkPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    recommendByKakaoTalk();
                    return true;
                }
            });
        }

        if (emailPreference != null) {
            emailPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    recommendByEmail();
                    return true;
                }
            });
        }

        Preference privacyPolicyPreference = findPreference(getString(R.string.prefs_key_privacy_policy));
        if (privacyPolicyPreference != null) {
            privacyPolicyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Clicking the privacy-policy row calls openPrivacyPolicy.
                    openPrivacyPolicy();
                    return true;
                }
            });
        }

        // Runs last, so every field above has been looked up, though some may be null.
        initPreferences();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value replaceNotifier returns is given back to it at the end, so whatever was set before
        // this call is put back.
        OnViewChangedNotifier previousInjector;
        previousInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);

        // Dependencies come before super.onCreate and before the XML is loaded, because the
        // listeners and initPreferences call parent methods that may use them.
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Loading the XML here triggers the override above, which attaches every listener while
        // viewInjector is the current notifier.
        addPreferencesFromResource(R.xml.settings);

        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so internalFindViewById(int) can search this view tree.
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view is destroyed, so internalFindViewById(int) returns null and the old tree is not
        // held.
        rootView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent finishes its own view setup before the notifier fires.
        super.onViewCreated(view, savedInstanceState);
        // Runs only after the view exists, so any lookups it makes through internalFindViewById(int) can find views.
        viewInjector.notifyViewChanged(this);
    }
}
