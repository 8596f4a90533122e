/*
 * Application subclass that records itself in a static field and fills CalculatorApp's preferences
 * and default calculator before the parent's onCreate runs.
 */
package com.lorrazo.android.calculator;

import com.lorrazo.android.calculator.engine.CalculatorImpl;

public final class Application_ extends CalculatorApp {
    private static CalculatorApp instance;

    /**
     * Returns null until onCreate has run.
     */
    public static CalculatorApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        // Runs before super.onCreate, so the parent's startup already finds preferences and
        // defaultCalculator assigned.
        initComponents();
        super.onCreate();
    }

    private void initComponents() {
        preferences = new AppStatePrefs(this);
        defaultCalculator = CalculatorImpl.createWithExtra(this, null);
        initializeApp();
    }
}
