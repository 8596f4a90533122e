package common.android.app.util;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Loads the banner of a screen into its AdView.
 */
public final class AdLoader {

    private AdLoader() {
    }

    public static AdLoader create(Context context, Object host) {
        return new AdLoader();
    }

    public void load(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }
}
