/*
 * Turns heatmap values and level ranges into localized text through one NumberFormat per instance,
 * and keeps shared ready-made instances for common units. describe(double) is the single
 * formatting point. describe(Level) and the two bound methods build on it: an open-ended level
 * uses the localized "or greater" or "or smaller" message template, and a closed level becomes
 * "low - high". The String constructor builds a DecimalFormat whose positive suffix carries the
 * unit, and getSuffix reads that unit back. A requirement set through setGlobalRequirement is only
 * stored here, for subclasses to read.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.model.requirements.Requirement;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;

public class DefaultUnitFormat extends AbstractUnitFormat {

    public static final UnitFormat NONE = new NullUnitFormat();
    public static final UnitFormat METER = new MetersUnitFormat();

    public static final UnitFormat NUMERIC = 
            new DefaultUnitFormat(Messages.getString("DefaultUnitFormat.NumericAbbrev"));

    public static final UnitFormat DECIBEL = 
            new DefaultUnitFormat(Messages.getString("DefaultUnitFormat.DBm"));

    public static final UnitFormat PERCENTAGE = new DefaultUnitFormat(NumberFormat.getPercentInstance());

    public static final UnitFormat PERCENTAGE_FRACTION_AS_WHOLE = new DefaultUnitFormat(
            new MultiplyingNumberFormat(NumberFormat.getNumberInstance(), 100));

    public static final UnitFormat MEGABITS_PER_SEC =
            new DefaultUnitFormat(Messages.getString("DefaultUnitFormat.MbitsPerSec"));

    protected final NumberFormat format;
    private Requirement globalRequirement;

    public DefaultUnitFormat(String unit) {
        // Any unit other than "#" gives the pattern "0 " + unit, with no fraction digits, so for a
        // unit "u" the value 12.6 formats as "13 u". The "#" unit gives "0.0#" instead, which
        // keeps one fraction digit and allows a second.
        this(new DecimalFormat(new StringBuilder(
            "#".equals(unit) ? "0.0" + unit : // Special case to show value 'integer.digit'
                            "0 " + unit)
                .toString(), Localization.getDecimalFormatSymbols()));
    }

    public DefaultUnitFormat(NumberFormat format) {
        this.format = format;
    }

    @Override
    public String describe(Level level) {
        // The upper bound is tested first, so a level whose bounds are both infinite takes the "or
        // greater" form with its negative-infinite low bound.
        if (Double.isInfinite(level.upBound())) {
            return MessageFormat.format(Messages.getString("DefaultUnitFormat.OrGreater"), describe(level.lowBound()));
        } else if (Double.isInfinite(level.lowBound())) {
            return MessageFormat.format(Messages.getString("DefaultUnitFormat.OrSmaller"), describe(level.upBound()));
        } else {
            // Both bounds are finite here, so a level from 3 to 7 formatted with pattern "0 u"
            // reads "3 u - 7 u".
            return describe(level.lowBound()) + " - " + describe(level.upBound()); //$NON-NLS-1$
        }
    }

    @Override
    public String describeVerbosely(Level level) {
        return describe(level);
    }

    @Override
    public String describe(double value) {
        return format.format(value);
    }

    @Override
    public String describeUpperBound(Level level) {
        // An infinite bound is not formatted as a number; the whole "or greater" text is returned
        // instead.
        if (Double.isInfinite(level.upBound())) {
            return describe(level);
        }

        return describe(level.upBound());
    }

    @Override
    public String describeLowerBound(Level level) {
        // The mirror of describeUpperBound: an infinite low bound yields the "or smaller" text.
        if (Double.isInfinite(level.lowBound())) {
            return describe(level);
        }

        return describe(level.lowBound());
    }

    @Override
    public String getSuffix() {
        // Only a DecimalFormat exposes a suffix, so every other NumberFormat gives an empty
        // suffix.
        if (format instanceof DecimalFormat) {
            final DecimalFormat decimalFormat = (DecimalFormat) format;
            return decimalFormat.getPositiveSuffix();
        }

        return ""; //$NON-NLS-1$
    }

    @Override
    public void setGlobalRequirement(Requirement requirement) {
        this.globalRequirement = requirement;
    }

    protected Requirement getGlobalRequirement() {
        return this.globalRequirement;
    }

    /**
     * Math.round rounds halves upward, so 3.5 becomes 4 and -2.5 becomes -2. The "#" pattern then
     * prints no fraction digits with the locale's symbols. A new formatter is built on each call.
     */
    public String formatNumericValue(double numericValue) {
        double value = Math.round(numericValue);
        NumberFormat decimalFormat = new DecimalFormat("#", Localization.getDecimalFormatSymbols()); //$NON-NLS-1$
        return decimalFormat.format(value);
    }
    
    
}
