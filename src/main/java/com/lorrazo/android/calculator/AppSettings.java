/*
 * Typed access to the app's settings in the private SharedPreferences file "AppSetting". Each
 * getter returns a field wrapper for one key. Most defaults are read from app resources each time
 * a getter is called, so they follow the resource values whenever nothing is stored for the key.
 */
package com.lorrazo.android.calculator;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.FloatPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class AppSettings extends SharedPreferencesHelper {

    /**
     * Kept to resolve resource defaults each time a getter runs.
     */
    private Context context;

    public AppSettings(Context context) {
        // The file name and each key string identify stored data; changing either makes existing
        // installs fall back to defaults.
        super(context.getSharedPreferences("AppSetting", Context.MODE_PRIVATE));
        this.context = context;
    }

    public final IntPrefField getDecimalScale() {
        return intField("decimalScale", context.getResources().getInteger(R.integer.default_decimal_scale));
    }

    public final BooleanPrefField get000Enabled() {
        return booleanField("is000Enabled", context.getResources().getBoolean(R.bool.default_000_enabled));
    }

    public final BooleanPrefField getIndianSeparatorEnabled() {
        return booleanField("isIndianSeparatorEnabled", context.getResources().getBoolean(R.bool.default_indian_separator_enabled));
    }

    public final BooleanPrefField getKeepScreenOn() {
        return booleanField("isKeepScreenOn", context.getResources().getBoolean(R.bool.default_keep_screen_on));
    }

    public final BooleanPrefField getNotificationResidentEnabled() {
        return booleanField("isNotificationResidentEnabled", context.getResources().getBoolean(R.bool.default_notification_resident_enabled));
    }

    public final BooleanPrefField getQuickMemoEnabled() {
        return booleanField("isQuickMemoEnabled", context.getResources().getBoolean(R.bool.default_quick_memo));
    }

    public final BooleanPrefField getVibrateEnabled() {
        return booleanField("isVibrateEnabled", context.getResources().getBoolean(R.bool.default_vibrate));
    }

    public final IntPrefField getRoundingMode() {
        // Uses a key separate from taxRoundingMode, so the two rounding settings are stored
        // independently.
        return intField("roundingMode", context.getResources().getInteger(R.integer.default_rounding_mode));
    }

    public final FloatPrefField getTaxPercentage() {
        // The only default not taken from resources: a fixed 10.0f when the key is absent.
        return floatField("taxPercentage", 10.0f);
    }

    public final IntPrefField getTaxRoundingMode() {
        return intField("taxRoundingMode", context.getResources().getInteger(R.integer.default_tax_rounding_mode));
    }
}
