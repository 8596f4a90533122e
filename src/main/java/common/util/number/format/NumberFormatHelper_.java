package common.util.number.format;

import android.content.Context;

import com.lorrazo.android.calculator.AppSettings;

/**
 * Builds a NumberFormatHelper with the settings of the given context.
 */
public final class NumberFormatHelper_ extends NumberFormatHelper {

    private NumberFormatHelper_(Context context) {
        settings = new AppSettings(context);
    }

    public static NumberFormatHelper_ getInstance_(Context context, Object rootFragment) {
        return new NumberFormatHelper_(context);
    }
}
