/*
 * Formats distances. The short texts come from DefaultUnitFormat, with the localized meter
 * abbreviation as the pattern suffix. The verbose text fills a localized range pattern with the
 * separately formatted bounds and the unit name. A level with an infinite upper bound uses the
 * half-open pattern, which gets only the low bound.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.levels.Level;

import java.text.DecimalFormat;
import java.text.MessageFormat;

public class MetersUnitFormat extends DefaultUnitFormat {

    private final DecimalFormat verboseFormat;
    private final String name;

    public MetersUnitFormat() {
        super( Messages.getString("MetersUnitFormat.Abbreviation") ); //$NON-NLS-1$
        // Only the verbose path uses this formatter. The short texts keep the integer pattern
        // built by the superclass constructor.
        this.verboseFormat = Localization.createDefaultDecimalFormat(1);
        this.name = Messages.getString("MetersUnitFormat.Name");
    }

    @Override
    public String describeVerbosely( Level level ) {
        if ( Double.isInfinite( level.upBound() ) ) {
            return MessageFormat.format( Messages.getString("MetersUnitFormat.HalfOpenRange"), //$NON-NLS-1$
                    describeVerbosely(level.lowBound()) , name);
        }

        return MessageFormat.format(Messages.getString("MetersUnitFormat.ClosedRange"), //$NON-NLS-1$
                describeVerbosely(level.lowBound()), describeVerbosely(level.upBound()), name);

    }

    /**
     * This private overload only applies the verbose formatter. The public override above uses it
     * for each bound.
     */
    private String describeVerbosely(double value) {
        return this.verboseFormat.format( value );
    }


}
