package com.sellenia.locale;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formats of the locale the program runs in.
 */
public final class Localization {

    private Localization() {
    }

    public static DecimalFormatSymbols getDecimalFormatSymbols() {
        return DecimalFormatSymbols.getInstance(Locale.getDefault());
    }

    public static char getDecimalSeparator() {
        return getDecimalFormatSymbols().getDecimalSeparator();
    }

    /** A format that shows at most the given number of fraction digits, without grouping. */
    public static DecimalFormat createDefaultDecimalFormat(int maximumFractionDigits) {
        DecimalFormat format = new DecimalFormat("0", getDecimalFormatSymbols());
        format.setMaximumFractionDigits(maximumFractionDigits);
        format.setGroupingUsed(false);
        return format;
    }
}
