package common.util.number.format;

import android.icu.text.DecimalFormat;
import android.icu.text.DecimalFormatSymbols;
import android.icu.text.NumberFormat;

import com.lorrazo.android.calculator.AppSettings;

import util.number.format.symbols.NumberSymbols;

/**
 * Number formats built from the default locale's symbols and AppSettings: values are grouped by
 * thousands, or in lakhs (12,34,567) when the Indian separator is on, and rounding follows the
 * decimal scale and rounding mode. Settings are read on each call, so changes apply at once.
 */
public class NumberFormatHelper implements NumberSymbols {
    /**
     * Enough fraction digits to show any value unrounded.
     */
    private static final int ALL_FRACTION_DIGITS = 340;

    AppSettings settings;

    /**
     * The sign of the engine's entry text, which BigDecimal parses: some locales (sv, fi, ...) write
     * U+2212 instead.
     */
    @Override
    public String getMinusSign() {
        return "-";
    }

    @Override
    public String getDecimalSeparator() {
        return String.valueOf(getDecimalSeparatorChar());
    }

    @Override
    public char getDecimalSeparatorChar() {
        return symbols().getDecimalSeparator();
    }

    /**
     * The text of the decimal key.
     */
    public String getLabel() {
        return getDecimalSeparator();
    }

    @Override
    public NumberFormat getInputFormat() {
        return groupedFormat();
    }

    @Override
    public NumberFormat getResultFormat() {
        return groupedFormat();
    }

    /**
     * Formats the values on the tape and in the history.
     */
    public NumberFormat getNumberFormat() {
        return groupedFormat();
    }

    /**
     * Rounds to the decimal scale with the rounding mode, without grouping and with a '-' sign, so
     * the text parses back once the decimal separator is a dot.
     */
    public NumberFormat getRoundingFormat() {
        DecimalFormatSymbols symbols = symbols();
        symbols.setMinusSign('-');
        DecimalFormat format = new DecimalFormat("0", symbols);
        format.setMaximumFractionDigits(settings.getDecimalScale().get());
        format.setRoundingMode(settings.getRoundingMode().get());
        return format;
    }

    private NumberFormat groupedFormat() {
        String pattern = settings.getIndianSeparatorEnabled().get() ? "#,##,##0" : "#,##0";
        DecimalFormat format = new DecimalFormat(pattern, symbols());
        format.setMaximumFractionDigits(ALL_FRACTION_DIGITS);
        return format;
    }

    private DecimalFormatSymbols symbols() {
        return DecimalFormatSymbols.getInstance();
    }
}
