/*
 * Defines the ping packet-loss heatmap, whose default colour levels cover packet loss as a
 * percentage. Its bounded range options each let the user pick a value from 0 to 100. The
 * constructor hands the percentage levels and the "packetLoss" value adapter id to the base class.
 * Text comes from localized message keys. For labels, getUnitFormatFor builds a unit format from
 * the level areas it is given.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationAllowedValueRange;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.type.RangeColorType;
import com.sellenia.sitesurvey.heatmap.options.type.RangeOpenEnumType;
import com.sellenia.sitesurvey.heatmap.unitformat.DefaultUnitFormat;
import com.sellenia.sitesurvey.heatmap.unitformat.PingPacketLossUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatTypeValue;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatValidator;

import java.text.DecimalFormat;

/**
 * The allowed value range of 0 to 100 matches the bounds of the range validators in
 * getSupportedVisualizationOptions.
 */
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP, fastInitAllowed = true)
@VisualizationAllowedValueRange(minValue=0, maxValue=100)
public class PingPacketLossHeatmapType extends BaseHeatmapType {

    /**
     * Resolved once, when the class is initialized, so the name keeps the locale that was active
     * at that moment.
     */
    public static final String NAME = Messages.getString("PingPacketLossHeatmapType.Name");
    
    /**
     * These default levels are the ones passed to the base class. Their numbers 0, 30, NaN and 3
     * are the same as the defaults of RANGE_MIN, RANGE_MAX, RANGE_CUTOUT_MAX and RANGE_SPACING
     * below, so change both places together.
     */
    public static final Levels PERCENTAGE_PACKET_LOSS_DEFAULT_LEVELS = new DefaultLevels(new RangeLimits(0, 30, 0, Double.NaN, 3, true), ColorRange.GREEN_RED,
            new ZeroToHundredPercentUnitFormat());

    /**
     * The "0 " pattern prints a whole number, rounding 4.6 to "5", then a space and the localized
     * postfix. Localization supplies the decimal symbols.
     */
    public static final Levels ABSOLUTE_PACKET_LOSS_DEFAULT_LEVELS = new DefaultLevels(new RangeLimits(0, 10, 0, Double.NaN, 1, true), ColorRange.GREEN_RED,
            new DefaultUnitFormat(new DecimalFormat("0 " + Messages.getString("PingPacketLossHeatmapType.AbsolutePacketsUnitFormatPostfix"), Localization.getDecimalFormatSymbols())));
    
    public PingPacketLossHeatmapType(HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration updaterConfiguration) {
        // Always starts from the percentage levels and the "packetLoss" value adapter id.
        super(NAME, PERCENTAGE_PACKET_LOSS_DEFAULT_LEVELS, "packetLoss", heatmapInputProvider, updaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Each bounded float option accepts 0 to 100, except RANGE_SPACING, which starts at 1 so a
        // spacing of zero is rejected. The maximum defaults to 30 and the cutout maximum defaults
        // to NaN.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN, new FloatTypeValue(0.0F), FloatValidator.create(0.0F, 100.0F))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN, new FloatTypeValue(0.0F), FloatValidator.create(0.0F, 100.0F))
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX, new FloatTypeValue(Float.NaN), FloatValidator.create(0.0F, 100.0F))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX, new FloatTypeValue(30.0F), FloatValidator.create(0.0F, 100.0F))
                .add(ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT)
                .add(ApplicationVisualizationVariables.RANGE_MIN, new FloatTypeValue(0.0F), FloatValidator.create(0.0F, 100.0F))
                .add(ApplicationVisualizationVariables.RANGE_MAX, new FloatTypeValue(30.0F), FloatValidator.create(0.0F, 100.0F))
                .add(ApplicationVisualizationVariables.RANGE_OPEN, RangeOpenEnumType.OPEN_END)
                .add(ApplicationVisualizationVariables.RANGE_SPACING, new FloatTypeValue(3.0F), FloatValidator.create(1.0F, 100.0F))
                .add(ApplicationVisualizationVariables.RANGE_COLORS, RangeColorType.GREEN_RED)
                .add(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT);
    }
    
    @Override
    public String getHTMLDescription() {
        return Messages.getString("PingPacketLossHeatmapType.Tooltip");
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("PingPacketLossHeatmapType.ReportDescription");
    }

    @Override
    public String getPersistentName() {
        // A fixed literal that does not depend on the locale, unlike NAME.
        return "PingPacketLoss";
    }

    @Override
    public boolean isContoursEnabledByDefault() {
        return false;
    }

    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList levelareas) {
        // Builds a new format around the level areas on each call, rather than reusing the format
        // held by the default levels.
        return new PingPacketLossUnitFormat(levelareas);
    }

}
