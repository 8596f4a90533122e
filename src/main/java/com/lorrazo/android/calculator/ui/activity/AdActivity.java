/*
 * Loads a banner into adView through adLoader whenever setupAd runs, for any activity extending
 * it.
 */
package com.lorrazo.android.calculator.ui.activity;

import com.google.android.gms.ads.AdView;

import common.android.app.util.AdLoader;

public class AdActivity extends BaseActivity {
    AdView adView;

	AdLoader adLoader;

    void setupAd() {
        loadAd();
    }

    private void loadAd() {
        adLoader.load(adView);
    }
}
