package com.lorrazo.android.calculator.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b.b.a.a.f_2;

import com.lorrazo.android.calculator.AppSettings;
import com.lorrazo.android.calculator.AppStatePrefs;
import com.lorrazo.android.calculator.Application_;
import com.lorrazo.android.calculator.R;
import com.lorrazo.android.calculator.engine.NotifierImpl;

import g.a.a.e.a_2;
import g.a.a.e.c_2;

import java.util.HashMap;

/**
 * Subclass of SettingsFragment that fills the parent's fields, looks up its preferences and
 * attaches their listeners; a(int) looks up views in the root view kept here.
 */
public final class SettingsFragment_
    extends SettingsFragment
    implements a_2
{

    private View rootView_;
    /**
     * Passed to c_2.c during onCreate and handed this fragment in onViewCreated; one instance
     * serves the fragment's whole life.
     */
    private final c_2 viewInjector = new c_2();

    public SettingsFragment_() {
        new HashMap<>();
    }

    /**
     * Returns null whenever no view exists, that is before onCreateView and after onDestroyView.
     * The cast is unchecked, so a wrong T fails only where the result is used.
     */
    @Override
    public <T extends View> T a(int id)
    {
        if (rootView_ == null) {
            return null;
        } else {
            return (T) rootView_.findViewById(id);
        }
    }

    /**
     * Needs an attached activity, since getActivity() is dereferenced at once. Every field set
     * here must be ready before addPreferencesFromResource runs initPreferences.
     */
    private void initDependencies(Bundle savedInstanceState) {
        Resources resources = getActivity().getResources();
        appSettings = new AppSettings(getActivity());
        database = new AppStatePrefs(getActivity());
        roundingModeValues = resources.getStringArray(R.array.rounding_mode_values);
        roundingModeEntries = resources.getStringArray(R.array.rounding_mode_entries);
        cache = Application_.getInstance();
        bindings = f_2.t(getActivity(), this);
        formatter = NotifierImpl.create(getActivity(), this);
    }

    /**
     * Each preference field is null when its key is missing from the inflated XML, and a null
     * preference gets no listener. initPreferences runs last, so it sees every lookup and
     * listener.
     */
    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        super.addPreferencesFromResource(preferencesResId);

        recommendCategory = (PreferenceCategory) findPreference(getString(R.string.prefs_category_recommend));
        operationCategory = (PreferenceCategory) findPreference(getString(R.string.prefs_category_operation));
        facebookPreference = findPreference(getString(R.string.prefs_key_recommend_with_facebook));
        messengerPreference = findPreference(getString(R.string.prefs_key_recommend_with_facebook_messenger));
        linePreference = findPreference(getString(R.string.prefs_key_recommend_with_line));
        whatsappPreference = findPreference(getString(R.string.prefs_key_recommend_with_whatsapp));
        kakaotalkPreference = findPreference(getString(R.string.prefs_key_recommend_with_kakaotalk));
        emailPreference = findPreference(getString(R.string.prefs_key_recommend_with_email));
        indianSeparatorPreference = findPreference(getString(R.string.prefs_key_indian_separator_enabled));
        decimalScalePreference = findPreference(getString(R.string.prefs_key_decimal_scale));
        roundingModePreference = findPreference(getString(R.string.prefs_key_rounding_mode));
        taxPercentagePreference = findPreference(getString(R.string.prefs_key_tax_percentage));
        taxRoundingModePreference = findPreference(getString(R.string.prefs_key_tax_rounding_mode));

        // Change listeners return true, so Android accepts newValue and stores it as the
        // preference's new state after the callback.
        Preference residentNotificationPreference = findPreference(getString(R.string.prefs_key_notification_resident_enabled));
        if (residentNotificationPreference != null) {
            residentNotificationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The Boolean cast holds only for a two-state preference under this key; any
                    // other value type throws ClassCastException.
                    onResidentNotificationChanged((Boolean) newValue);
                    return true;
                }
            });
        }

        Preference vibrationPreference = findPreference(getString(R.string.prefs_key_vibrate));
        if (vibrationPreference != null) {
            vibrationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    onVibrateChanged((Boolean) newValue);
                    return true;
                }
            });
        }

        Preference keepScreenPreference = findPreference(getString(R.string.prefs_key_keep_screen_on));
        if (keepScreenPreference != null) {
            keepScreenPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    onKeepScreenOnChanged((Boolean) newValue);
                    return true;
                }
            });
        }

        Preference quickMemoPreference = findPreference(getString(R.string.prefs_key_quick_memo));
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
                    onEnabledChanged((Boolean) newValue);
                    return true;
                }
            });
        }

        if (indianSeparatorPreference != null) {
            indianSeparatorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    onIndianSeparatorChanged((Boolean) newValue);
                    return true;
                }
            });
        }

        if (decimalScalePreference != null) {
            decimalScalePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The decimal scale is passed on as the raw string; it is not parsed here.
                    onDecimalScaleChanged((String) newValue);
                    return true;
                }
            });
        }

        if (roundingModePreference != null) {
            roundingModePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The stored list value must be a decimal integer string, e.g. "2" becomes 2;
                    // anything else throws NumberFormatException before the value is saved.
                    onRoundingModeChanged(Integer.valueOf((String) newValue));
                    return true;
                }
            });
        }

        if (taxPercentagePreference != null) {
            taxPercentagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    onTaxPercentageChanged((String) newValue);
                    return true;
                }
            });
        }

        if (taxRoundingModePreference != null) {
            taxRoundingModePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    onTaxRoundingModeChanged(Integer.valueOf((String) newValue));
                    return true;
                }
            });
        }

        Preference recommendPreference = findPreference(getString(R.string.prefs_key_recommend));
        if (recommendPreference != null) {
            // Click listeners return true to mark the click as handled.
            recommendPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    recommendApp();
                    return true;
                }
            });
        }

        if (facebookPreference != null) {
            facebookPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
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
                    openPrivacyPolicy();
                    return true;
                }
            });
        }

        // Runs after every field and listener above is in place.
        initPreferences();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value c_2.c returns is given back to c_2.c at the end, so whatever was set before
        // this call is put back.
        c_2 previousInjector;
        previousInjector = c_2.c(viewInjector);

        // Dependencies come before super.onCreate and before inflating the preferences, both of
        // which may use them.
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        c_2.c(previousInjector);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so a(int) can search this view tree.
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view is destroyed, so a(int) returns null and the old tree is not
        // held.
        rootView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only after the view exists, so any lookups it makes through a(int) can find views.
        viewInjector.a(this);
    }
}
