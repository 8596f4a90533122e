package com.lorrazo.android.calculator;

import android.content.Context;

import g.a.a.d.d_2;
import g.a.a.d.f_2;
import g.a.a.d.h;
import g.a.a.d.l;

public final class AppSettings extends l {

    private Context context;

    public AppSettings(Context context) {
        // Values are kept in the private AppSetting preferences file; another name would open a
        // separate file, and saved settings would not be found.
        super(context.getSharedPreferences("AppSetting", Context.MODE_PRIVATE));
        this.context = context;
    }

    public final h getDecimalScale() {
        // Defaults are read from resources, so they can differ by device configuration.
        return d("decimalScale", context.getResources().getInteger(R.integer.default_decimal_scale));
    }

    public final d_2 get000Enabled() {
        return a("is000Enabled", context.getResources().getBoolean(R.bool.default_000_enabled));
    }

    public final d_2 getIndianSeparatorEnabled() {
        return a("isIndianSeparatorEnabled", context.getResources().getBoolean(R.bool.default_indian_separator_enabled));
    }

    public final d_2 getKeepScreenOn() {
        return a("isKeepScreenOn", context.getResources().getBoolean(R.bool.default_keep_screen_on));
    }

    public final d_2 getNotificationResidentEnabled() {
        return a("isNotificationResidentEnabled", context.getResources().getBoolean(R.bool.default_notification_resident_enabled));
    }

    public final d_2 getQuickMemoEnabled() {
        return a("isQuickMemoEnabled", context.getResources().getBoolean(R.bool.default_quick_memo));
    }

    public final d_2 getVibrateEnabled() {
        return a("isVibrateEnabled", context.getResources().getBoolean(R.bool.default_vibrate));
    }

    public final h getRoundingMode() {
        return d("roundingMode", context.getResources().getInteger(R.integer.default_rounding_mode));
    }

    public final f_2 getTaxPercentage() {
        // Unlike the other defaults, the tax percentage is fixed in code at 10.0f and is not read
        // from resources.
        return b("taxPercentage", 10.0f);
    }

    public final h getTaxRoundingMode() {
        return d("taxRoundingMode", context.getResources().getInteger(R.integer.default_tax_rounding_mode));
    }
}
