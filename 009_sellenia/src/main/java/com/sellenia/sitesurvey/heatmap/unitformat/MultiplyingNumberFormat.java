/*
 * Wraps another NumberFormat and multiplies each number by a fixed integer before delegating, so a
 * stored fraction prints as a whole value. With factor 100, 0.25 is formatted as 25. Parsing is
 * refused with an UnsupportedOperationException.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class MultiplyingNumberFormat extends NumberFormat {

    private static final long serialVersionUID = 1L;

    private final NumberFormat delegate;
    private final int multiplier;

    public MultiplyingNumberFormat( NumberFormat delegate, int multiplier ) {
        this.delegate = delegate;
        this.multiplier = multiplier;
    }

    @Override
    public StringBuffer format( double number,
            StringBuffer toAppendTo,
            FieldPosition pos ) {
        // The product is a double, so fractional inputs keep their precision until the delegate
        // rounds them.
        return delegate.format( number * multiplier, toAppendTo, pos );
    }

    @Override
    public StringBuffer format( long number,
            StringBuffer toAppendTo,
            FieldPosition pos ) {
        // Here the product is computed in long arithmetic, and it wraps silently if it exceeds the
        // long range.
        return delegate.format( number * multiplier, toAppendTo, pos );
    }

    @Override
    public Number parse( String source, ParsePosition parsePosition ) {
        throw new UnsupportedOperationException( "Parsing not supported" ); //$NON-NLS-1$
    }
}
