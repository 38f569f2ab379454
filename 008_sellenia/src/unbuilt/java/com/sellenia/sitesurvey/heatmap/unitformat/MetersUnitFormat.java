/*
 * Formats distances in meters. Single values and compact range text use the inherited one-decimal
 * pattern with the unit abbreviation. describeVerbosely instead fills the HalfOpenRange or
 * ClosedRange message with plain one-decimal numbers and the full unit name.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.sitesurvey.heatmap.levels.Level;

import java.text.DecimalFormat;
import java.text.MessageFormat;

public class MetersUnitFormat extends DefaultUnitFormat {

    private final DecimalFormat verboseFormat;
    /**
     * Full unit name, passed as the last argument of both messages.
     */
    private final String name = Messages.getString("MetersUnitFormat.Name"); //$NON-NLS-1$

    public MetersUnitFormat() {
        super(Messages.getString("MetersUnitFormat.Abbreviation")); //$NON-NLS-1$
        this.verboseFormat = new DecimalFormat("0.0"); //$NON-NLS-1$
    }

    @Override
    public String describeVerbosely(Level range) {
        // Open-ended ranges give the low bound and name to HalfOpenRange; others give low, up and
        // name to ClosedRange.
        if (Double.isInfinite(range.upBound())) {
            String msgFormat = Messages.getString("MetersUnitFormat.HalfOpenRange"); //$NON-NLS-1$
            return MessageFormat.format(msgFormat, describeVerbosely(range.lowBound()), name);
        }

        String format = Messages.getString("MetersUnitFormat.ClosedRange"); //$NON-NLS-1$
        return MessageFormat.format(format, describeVerbosely(range.lowBound()), describeVerbosely(range.upBound()), name);
    }

    /**
     * Number overload without the abbreviation suffix that the inherited describe(double) adds.
     */
    private String describeVerbosely(double d) {
        return verboseFormat.format(d);
    }

}
