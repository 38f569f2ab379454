/*
 * Formats a Power object as a whole number of dBm with a " dBm" suffix. For example, a dBmValue of
 * -67.4 becomes "-67 dBm". Only formatting is supported: parsing throws
 * UnsupportedOperationException.
 */
package com.sellenia.survey.physics;

import com.sellenia.wifi.physics.Power;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class DBmFormat extends Format {
    private static final long serialVersionUID = 1455580436271828500L;
    /**
     * The pattern "0" keeps no decimals and rounds the value. The letters after the space are not
     * pattern symbols, so they are appended as a literal suffix.
     */
    private static final DecimalFormat DBM_FORMAT = new DecimalFormat("0 dBm");
    
    public static final Format INSTANCE = new DBmFormat();
    
    @Override
    public StringBuffer format(final Object obj, final StringBuffer toAppendTo, final FieldPosition pos) {
        // The cast throws ClassCastException if anything other than a Power is passed in.
        final Power power = (Power)obj;
        DBM_FORMAT.format(power.dBmValue(), toAppendTo, pos);
        return toAppendTo;
    }

    @Override
    public Object parseObject(final String source, final ParsePosition pos) {
        throw new UnsupportedOperationException();
    }

}
