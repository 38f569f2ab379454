/*
 * Base formatter that turns heatmap values and levels into text through a NumberFormat, with
 * shared constants for common units. A level is shown as "low - up", or through the OrGreater or
 * OrSmaller message when one end is infinite. Subclasses change the text by overriding
 * describe(double) or describe(Level), which the other methods call.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;

public class DefaultUnitFormat implements UnitFormat {

    /**
     * Shared instances, so a unit chosen through one of these constants is the same object for all
     * its users.
     */
    public static final UnitFormat NONE = new NullUnitFormat();
    public static final UnitFormat METER = new MetersUnitFormat();
    public static final UnitFormat NUMERIC = new DefaultUnitFormat(Messages.getString("DefaultUnitFormat.NumericAbbrev")); //$NON-NLS-1$
    public static final UnitFormat DECIBEL = new DefaultUnitFormat(Messages.getString("DefaultUnitFormat.DBm")); //$NON-NLS-1$
    public static final UnitFormat PLAIN_DECIBEL = new DefaultUnitFormat(Messages.getString("DefaultUnitFormat.DB")); //$NON-NLS-1$
    /**
     * Java's percent format multiplies by 100, so a value of 0.25 is shown as 25 with a percent
     * sign.
     */
    public static final UnitFormat PERCENTAGE = new DefaultUnitFormat(NumberFormat.getPercentInstance());
    public static final UnitFormat PERCENTAGE_FRACTION_AS_WHOLE = new DefaultUnitFormat(new MultiplyingNumberFormat(NumberFormat.getNumberInstance(), 100));
    public static final UnitFormat MEGABITS_PER_SEC = new DefaultUnitFormat(Messages.getString("DefaultUnitFormat.MbitsPerSec")); //$NON-NLS-1$

    protected final NumberFormat format;

    public DefaultUnitFormat(String abbrev) {
        // The pattern "0.0" plus the abbreviation as a suffix gives one decimal place and at least
        // one integer digit. For example, with suffix x, 3.14 reads "3.1x" and 2 reads "2.0x".
        this(new DecimalFormat("0.0" + abbrev));
    }

    public DefaultUnitFormat(NumberFormat format) {
        this.format = format;
    }

    @Override
    public String describe(Level range) {
        // The upper end is checked first, so a level infinite at both ends takes the OrGreater
        // form.
        if (Double.isInfinite(range.upBound())) {
            return MessageFormat.format(Messages.getString("DefaultUnitFormat.OrGreater"), describe(range.lowBound())); //$NON-NLS-1$
        } else if (Double.isInfinite(range.lowBound())) {
            return MessageFormat.format(Messages.getString("DefaultUnitFormat.OrSmaller"), describe(range.upBound())); //$NON-NLS-1$
        } else {
            return describe(range.lowBound()) + " - " + describe(range.upBound()); //$NON-NLS-1$
        }
    }

    @Override
    public String describeVerbosely(Level range) {
        return describe(range);
    }

    @Override
    public String describe(double d) {
        return format.format(d);
    }

    @Override
    public String describeUpperBound(Level level) {
        // An infinite bound is not formatted as a number; the whole level's text, such as the
        // OrGreater form, is returned instead.
        if (Double.isInfinite(level.upBound())) {
            return describe(level);
        }
        return describe(level.upBound());
    }

    @Override
    public String describeLowerBound(Level level) {
        // Same rule as describeUpperBound, applied to the lower end and the OrSmaller form.
        if (Double.isInfinite(level.lowBound())) {
            return describe(level);
        }
        return describe(level.lowBound());
    }

    @Override
    public String getSuffix() {
        // Returns the pattern suffix, i.e. the abbreviation given to the String constructor; other
        // formats report none.
        if (format instanceof DecimalFormat) {
            DecimalFormat decimalFormat = (DecimalFormat)format;
            return decimalFormat.getPositiveSuffix();
        }
        return "";
    }

}
