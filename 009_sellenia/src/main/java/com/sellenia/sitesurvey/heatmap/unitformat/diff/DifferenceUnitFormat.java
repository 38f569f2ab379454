/*
 * Formats numeric differences and heatmap level ranges as text, using a one-decimal DecimalFormat
 * that carries a unit suffix taken from the message bundle. The factory methods choose which
 * suffix is used. describe(Level) uses "or greater" or "or smaller" wording when a bound is
 * infinite. Otherwise it gives a low–high range, or a single representative value once
 * configure(true) has been called. The bound describers reuse that level text for infinite bounds,
 * and decribeMissingValues explains which survey lacks a value.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.diff;

import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.unitformat.AbstractUnitFormat;
import com.sellenia.visualization.detailed.diff.DiffDetailedVisualizationValue;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;

public class DifferenceUnitFormat extends AbstractUnitFormat
{
    enum SurveyType {

        CALIBRATION,

        TEST;
    }

    public static String surveyName(SurveyType type)
    {
        if (SurveyType.CALIBRATION.equals(type)) {
            return Messages.getString("DifferenceUnitFormat.ess.SurveyNameCalibration");
        }

        return Messages.getString("DifferenceUnitFormat.ess.SurveyNameTest");
    }

    public static DifferenceUnitFormat createNumeric() {
        return new DifferenceUnitFormat(Messages.getString("DifferenceUnitFormat.NumericAbbrev"));
    }

    public static DifferenceUnitFormat createPlainDecibel() {
        return new DifferenceUnitFormat(Messages.getString("DifferenceUnitFormat.DB"));
    }

    public static DifferenceUnitFormat createMbps() {
        return new DifferenceUnitFormat(Messages.getString("DifferenceUnitFormat.MbitsPerSec"));
    }

    protected final NumberFormat format;
    private boolean binsWithSingleValues;

    public DifferenceUnitFormat(String messageSuffix) {
        // The suffix is appended to the pattern text, so it becomes the DecimalFormat's positive
        // suffix that getSuffix returns, and 2.46 formats as "2.5" followed by it.
        this(new DecimalFormat("0.0" + messageSuffix, Localization.getDecimalFormatSymbols()));
    }

    public DifferenceUnitFormat(NumberFormat format) {
        binsWithSingleValues = false;
        this.format = format;
    }

    /**
     * Switches describe(Level) between range text (the default, false from the constructor) and
     * one representative value per bin.
     */
    public void configure(boolean binsWithSingleValues) {
        this.binsWithSingleValues = binsWithSingleValues;
    }

    /**
     * Checks run in this order: both values missing gives the no-difference text; otherwise the
     * missing survey is named (test is checked first); an empty string means both values are
     * present.
     */
    protected String decribeMissingValues(DiffDetailedVisualizationValue diffValue)
    {
        boolean hasCalibrationValue = diffValue.hasCalibrationValue();
        boolean hasTestValue = diffValue.hasTestValue();
        if ((!hasCalibrationValue) && (!hasTestValue)) {
            return Messages.getString("DifferenceUnitFormat.NoDifference");
        }
        if (!hasTestValue) {
            return Messages.getString("DifferenceUnitFormat.ValueMissingFrom") + " " +
                    surveyName(SurveyType.TEST);
        }
        if (!hasCalibrationValue) {
            return Messages.getString("DifferenceUnitFormat.ValueMissingFrom") + " " +
                    surveyName(SurveyType.CALIBRATION);
        }
        return "";
    }

    /**
     * The low bound wins when both bounds are inclusive; with both exclusive the midpoint is used,
     * so bounds 2.0 and 4.0 give 3.0.
     */
    private double getDescriptiveValue(Level level)
    {
        if (level.isLowBoundInclusive()) {
            return level.lowBound();
        }
        if (level.isUpBoundInclusive()) {
            return level.upBound();
        }
        return (level.lowBound() + level.upBound()) / 2.0;
    }

    @Override
    public String describe(Level level)
    {
        // The upper bound is tested first, so a level unbounded on both sides gets the "or
        // greater" text with its low bound formatted.
        if (Double.isInfinite(level.upBound()))
        {
            return MessageFormat.format(
                    Messages.getString("DifferenceUnitFormat.OrGreater"), describe(level.lowBound()));
        }
        if (Double.isInfinite(level.lowBound()))
        {
            return MessageFormat.format(
                    Messages.getString("DifferenceUnitFormat.OrSmaller"), describe(level.upBound()));
        }
        if (binsWithSingleValues)
        {
            return describe(getDescriptiveValue(level));
        }
        // Bounds 1.0 and 2.5 give "1.0<suffix> - 2.5<suffix>".
        return describe(level.lowBound()) + " - " + describe(level.upBound());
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
    public String describeUpperBound(Level level)
    {
        // An infinite bound is not formatted directly; the whole-level wording is returned
        // instead.
        if (Double.isInfinite(level.upBound())) {
            return describe(level);
        }

        return describe(level.upBound());
    }

    @Override
    public String describeLowerBound(Level level)
    {
        if (Double.isInfinite(level.lowBound())) {
            return describe(level);
        }

        return describe(level.lowBound());
    }

    @Override
    public String getSuffix()
    {
        // Only a DecimalFormat exposes a suffix; any other NumberFormat yields an empty string.
        if ((format instanceof DecimalFormat)) {
            return ((DecimalFormat)format).getPositiveSuffix();
        }

        return "";
    }
}
