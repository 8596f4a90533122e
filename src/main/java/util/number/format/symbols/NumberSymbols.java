package util.number.format.symbols;

import android.icu.text.NumberFormat;

/**
 * The locale's number symbols and the formats the calculator display is written with.
 */
public interface NumberSymbols {
    String getMinusSign();

    String getDecimalSeparator();

    char getDecimalSeparatorChar();

    /**
     * Formats a value while it is typed, and values that are not a result.
     */
    NumberFormat getInputFormat();

    /**
     * Formats a result after a command.
     */
    NumberFormat getResultFormat();
}
