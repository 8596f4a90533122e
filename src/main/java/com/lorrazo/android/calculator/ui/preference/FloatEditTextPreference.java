/*
 * Saves the text typed in the dialog as a float and shows the stored float back as text. With no
 * stored value, the caller's default is returned unchanged, so the 0f fallback below is never
 * shown.
 */
package com.lorrazo.android.calculator.ui.preference;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * A text setting kept as a float, the type AppSettings reads.
 */
public class FloatEditTextPreference extends EditTextPreference {

    public FloatEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(String value) {
        // Float.parseFloat accepts text such as "1.5" and stores 1.5f; text that is not a number
        // throws NumberFormatException instead of saving.
        return persistFloat(Float.parseFloat(value));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        return getSharedPreferences().contains(getKey()) ? String.valueOf(getPersistedFloat(0f)) : defaultReturnValue;
    }
}
