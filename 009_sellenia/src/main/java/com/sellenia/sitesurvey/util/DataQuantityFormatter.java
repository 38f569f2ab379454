/*
 * Formats byte and bit quantities for display. The value is scaled by powers of 1024 to a kilo,
 * mega or giga prefix taken from the localized messages, rounded to three significant figures, and
 * printed with the locale's decimal symbols. The unit labels are read from the messages once, when
 * the class is initialized.
 */
package com.sellenia.sitesurvey.util;

import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;

import java.text.DecimalFormat;

public class DataQuantityFormatter {

    public final static String BITS_PER_SECOND_UNIT = Messages.getString("DataQuantityFormatter.BitsPerSecond");
    public final static String BITS_PER_SECOND_UNIT_SHORT = Messages.getString("DataQuantityFormatter.BitsPerSecondShort");
    public final static String BYTES_UNIT = Messages.getString("DataQuantityFormatter.Bytes");
    public final static String BITS_UNIT_SHORT = Messages.getString("DataQuantityFormatter.BitsShort");
    
    /**
     * Formats value preceded by a multiplier. Supports Kilo/Mega/Giga multipliers
     * (powers of 1024).
     * 
     * @param value value to be passed to formatter printed
     * @param unit unit to print in end of formatted string (excluding multiplier)
     * @return formatted value
     */
    public static String toStringWithMultiplier(long value, String unit) {
        double returnValue = value;
        String multiplier = unit;
        // The thresholds are compared as doubles, and values below 1024, including negative ones,
        // get no prefix.
        if (value >= (1024. * 1024. * 1024.)) {
            multiplier = Messages.getString("DataQuantityFormatter.GigaShort") + unit;
            returnValue = value / (1024. * 1024. * 1024.);
        } else if (value >= (1024. * 1024.)) {
            multiplier = Messages.getString("DataQuantityFormatter.MegaShort") + unit;
            returnValue = value / (1024. * 1024.);
        } else if (value >= 1024.) {
            multiplier = Messages.getString("DataQuantityFormatter.KiloShort") + unit;
            returnValue = value / 1024.;
        }
        
        // The pattern keeps at most one decimal digit. For example, 1260 gives 1260/1024 = 1.2305,
        // which rounds to 1.23 and then prints as 1.2 followed by the kilo prefix.
        DecimalFormat df = new DecimalFormat("#,##0.#", Localization.getDecimalFormatSymbols());
        
        return df.format(roundToSignificantFigures(returnValue, 3)) + " " + multiplier;
    }
    
    /**
     * Shifts the number so that n digits sit before the decimal point, rounds it, and shifts it
     * back. For 1234.5 with n=3: ceil(log10)=4, power=-1, round(123.45)=123, and the result is
     * 1230.
     */
    public static double roundToSignificantFigures(double num, int n) {
        // Zero returns early because log10(0) is negative infinity, which would spoil the power.
        if (num == 0) {
            return 0;
        }

        final double d = Math.ceil(Math.log10(num < 0 ? -num: num));
        final int power = n - (int) d;

        final double magnitude = Math.pow(10, power);
        final long shifted = Math.round(num*magnitude);
        return shifted/magnitude;
    }
}
