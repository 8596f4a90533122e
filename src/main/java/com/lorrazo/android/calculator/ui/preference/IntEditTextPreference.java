/*
 * Saves the text typed in the dialog as an int and shows the stored int back as text. With no
 * stored value, the caller's default is returned unchanged, so the 0 fallback below is never
 * shown.
 */
package com.lorrazo.android.calculator.ui.preference;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * A text setting kept as an int, the type AppSettings reads.
 */
public class IntEditTextPreference extends EditTextPreference {

    public IntEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(String value) {
        // Integer.parseInt accepts only whole numbers, so "12" stores 12 while "1.5" throws
        // NumberFormatException instead of saving.
        return persistInt(Integer.parseInt(value));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        return getSharedPreferences().contains(getKey()) ? String.valueOf(getPersistedInt(0)) : defaultReturnValue;
    }
}
