/*
 * Bundles what calculations and steps need from the app: the database, settings, state preferences
 * and a number format helper, all filled in by a subclass. isTooLong decides when a value is shown
 * raw instead of being formatted.
 */
package com.lorrazo.android.calculator.engine;

import com.lorrazo.android.calculator.AppDatabase;
import com.lorrazo.android.calculator.AppSettings;
import com.lorrazo.android.calculator.AppStatePrefs;
import com.lorrazo.android.calculator.CalculatorApp;

import common.util.number.format.NumberFormatHelper;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class CalculatorBase {

    CalculatorApp provider;
    AppSettings settings;
    AppStatePrefs preferences;
    NumberFormatHelper helper;

    // Checks whether a 311-digit number still formats within 411 characters.
    public boolean fitsMaxDigits() {
        StringBuilder max = new StringBuilder(310);
        max.append(1);
        for (int i = 0; i < 310; i++) {
            max.append(0);
        }
        // The length depends on the default locale's grouping separators, which add characters
        // beyond the 311 digits.
        String maxFormatted = NumberFormat.getInstance().format(new BigDecimal(max.toString()));
        return maxFormatted.length() <= 411;
    }

    public AppDatabase getDatabase() {
        return provider.getDatabase();
    }

    public AppSettings getSettings() {
        return settings;
    }

    public AppStatePrefs getPreferences() {
        return preferences;
    }

    public NumberFormatHelper getHelper() {
        return helper;
    }

    public boolean isTooLong(String value) {
        // Applies only when the formatter limit preference is on; then a 310-character string is
        // too long and a 309-character one is not.
        return preferences.existFormatterLimit().get() && 310 <= value.length();
    }

    public boolean isTooLong(BigDecimal value) {
        // toPlainString expands exponents, so 1E+400 counts as 401 characters.
        return isTooLong(value.toPlainString());
    }

}
