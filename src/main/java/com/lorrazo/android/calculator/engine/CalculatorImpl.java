/*
 * Concrete CalculatorBase built through static factories. Its constructors store the context and
 * the optional extra, then init fills every inherited field from them.
 */
package com.lorrazo.android.calculator.engine;

import android.content.Context;

import common.util.number.format.NumberFormatHelper_;

import com.lorrazo.android.calculator.AppSettings;
import com.lorrazo.android.calculator.AppStatePrefs;
import com.lorrazo.android.calculator.Application_;

public final class CalculatorImpl extends CalculatorBase {

    private Context context;
    private Object extra;

    private CalculatorImpl(Context context) {
        this.context = context;
        // init reads context, so the field must be set first; create leaves extra null.
        init();
    }

    private CalculatorImpl(Context context, Object extra) {
        this.context = context;
        this.extra = extra;
        init();
    }

    public static CalculatorImpl create(Context context) {
        return new CalculatorImpl(context);
    }

    public static CalculatorImpl createWithExtra(Context context, Object extra) {
        return new CalculatorImpl(context, extra);
    }

    private void init() {
        settings = new AppSettings(context);
        preferences = new AppStatePrefs(context);
        // The database comes through the application singleton rather than through the context.
        provider = Application_.getInstance();
        helper = NumberFormatHelper_.getInstance_(context,extra);
    }

}
