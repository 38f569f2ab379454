/*
 * Base numeric formatter for heatmap levels. A single NumberFormat renders each value, and each
 * level becomes a range, an "or greater" text or an "or smaller" text, depending on which bound is
 * infinite. Shared instances cover the common units. The global requirement is only stored here;
 * subclasses read it through getGlobalRequirement.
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

    /**
     * These shared instances are built once, when the class loads. METER is a subclass instance
     * created during this initialization.
     */
    public static final UnitFormat NONE = new NullUnitFormat();
    public static final UnitFormat METER = new MetersUnitFormat();
    public static final UnitFormat NUMERIC = new DefaultUnitFormat( Messages
            .getString( "DefaultUnitFormat.NumericAbbrev" ) ); //$NON-NLS-1$
    public static final UnitFormat DECIBEL = new DefaultUnitFormat( Messages
            .getString( "DefaultUnitFormat.DBm" ) ); //$NON-NLS-1$
    /**
     * The platform percent format scales by 100 itself, so 0.25 prints with a percent sign. The
     * next constant scales 0.25 to a plain "25" with no sign.
     */
    public static final UnitFormat PERCENTAGE = new DefaultUnitFormat( NumberFormat
            .getPercentInstance() );
    public static final UnitFormat PERCENTAGE_FRACTION_AS_WHOLE = new DefaultUnitFormat(
            new MultiplyingNumberFormat( NumberFormat.getNumberInstance(), 100 ) );
    public static final UnitFormat MEGABITS_PER_SEC = new DefaultUnitFormat( Messages
            .getString("DefaultUnitFormat.MbitsPerSec") );

    protected final NumberFormat format;

    private Requirement globalRequirement;

    /**
     * A suffix of exactly "#" yields the pattern "0.0#", which has one required decimal and one
     * optional decimal and no unit. Any other suffix yields an integer pattern with a space: the
     * suffix "dBm" gives "0 dBm", so -67.4 becomes "-67 dBm".
     */
    public DefaultUnitFormat( String suffix ) {
        this( new DecimalFormat("#".equals(suffix) ? "0.0" + suffix : "0 " + suffix,
                Localization.getDecimalFormatSymbols() ) );
    }

    public DefaultUnitFormat( NumberFormat format ) {
        this.format = format;
    }

    /**
     * The upper bound is tested first. A level whose bounds are both infinite therefore takes the
     * "or greater" branch with its infinite low bound.
     */
    @Override
    public String describe( Level level ) {
        if ( Double.isInfinite( level.upBound() ) ) {
            return MessageFormat.format( Messages.getString( "DefaultUnitFormat.OrGreater" ), //$NON-NLS-1$
                    describe( level.lowBound() ) );
        }
        if ( Double.isInfinite( level.lowBound() ) ) {
            return MessageFormat.format( Messages.getString( "DefaultUnitFormat.OrSmaller" ), //$NON-NLS-1$
                    describe( level.upBound() ) );
        }
        return describe( level.lowBound() ) + " - " + describe( level.upBound() ); //$NON-NLS-1$
    }

    /**
     * This has the same branch order as describe(Level), but each number goes through
     * formatNumericValue, so it is rounded and carries no unit.
     */
    @Override
    public String describeWithoutAbbrev( Level level ) {
        if ( Double.isInfinite( level.upBound() ) ) {
            return MessageFormat.format( Messages.getString( "DefaultUnitFormat.OrGreater" ), //$NON-NLS-1$
                    formatNumericValue( level.lowBound() ) );
        }
        if ( Double.isInfinite( level.lowBound() ) ) {
            return MessageFormat.format( Messages.getString( "DefaultUnitFormat.OrSmaller" ), //$NON-NLS-1$
                    formatNumericValue( level.upBound() ) );
        }
        return formatNumericValue( level.lowBound() ) + " - " + formatNumericValue( level.upBound() ); //$NON-NLS-1$
    }

    @Override
    public String describeVerbosely( Level level ) {
        return describe( level );
    }

    @Override
    public String describe( double value ) {
        return format.format( value );
    }

    /**
     * An infinite upper bound falls back to the whole-level text, such as the "or greater" form,
     * instead of formatting infinity.
     */
    @Override
    public String describeUpperBound( Level level ) {
        if ( Double.isInfinite( level.upBound() ) )
            return describe( level );
        return describe( level.upBound() );
    }

    /**
     * This mirrors describeUpperBound. An infinite lower bound gives the "or smaller" text.
     */
    @Override
    public String describeLowerBound( Level level ) {
        if ( Double.isInfinite( level.lowBound() ) )
            return describe( level );
        return describe( level.lowBound() );
    }

    @Override
    public String getSuffix() {
        // Only a DecimalFormat exposes a suffix. The pattern "0 dBm" gives " dBm" with its leading
        // space, while a MultiplyingNumberFormat gives an empty string.
        if (format instanceof DecimalFormat) {
            return ((DecimalFormat)format).getPositiveSuffix();
        }
        return ""; //$NON-NLS-1$
    }

    @Override
    public void setGlobalRequirement( Requirement globalRequirement ) {
        // The value is null until this is called. This class only hands it to subclasses.
        this.globalRequirement = globalRequirement;
    }

    protected Requirement getGlobalRequirement() {
        return globalRequirement;
    }

    /**
     * Math.round rounds halves upward, so -67.5 becomes -67. The "#" pattern then drops any suffix
     * the instance format defines. A new DecimalFormat is built on each call.
     */
    public String formatNumericValue( double value ) {
        // rounding
        final double roundedValue = Math.round( value );
        // ignoring the suffix in the format definition.
        final DecimalFormat formatWithoutSuffix = new DecimalFormat("#",Localization.getDecimalFormatSymbols());  //$NON-NLS-1$
        return formatWithoutSuffix.format( roundedValue );
    }
}
