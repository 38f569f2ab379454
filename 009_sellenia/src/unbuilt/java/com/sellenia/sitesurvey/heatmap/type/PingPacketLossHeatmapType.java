/*
 * Shows ping packet loss with green-to-red bands. Two preset level sets exist, one in percent
 * built from 0.0, 30.0 and 3.0 and one in whole packets built from 0.0, 10.0 and 1.0. The
 * constructor starts from the percentage set, and getSupportedVisualizationOptions repeats its 0,
 * 30 and 3 as the user defaults. Per-area labels come from PingPacketLossUnitFormat.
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

@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP)
@VisualizationAllowedValueRange(minValue = 0, maxValue = 100)
public class PingPacketLossHeatmapType extends BaseHeatmapType {
    
    public static final String LOCALIZATION_KEY = "PingPacketLossHeatmapType.Name"; //$NON-NLS-1$
    public static final String NAME = Messages.getString(LOCALIZATION_KEY);
    public static final String UNTRANSLATED_NAME = Messages.getUntranslatedString(LOCALIZATION_KEY);
    
    /**
     * Its 0.0, 30.0 and 3.0 match the RANGE_MIN, RANGE_MAX and RANGE_SPACING defaults below, and
     * the 0 to 30 span lies within the class's allowed range of 0 to 100.
     */
    public static final Levels PERCENTAGE_PACKET_LOSS_DEFAULT_LEVELS = new DefaultLevels(new RangeLimits(0.0, 30.0, 0.0, Double.NaN, 3.0, true), ColorRange.GREEN_RED, new ZeroToHundredPercentUnitFormat());
    /**
     * Absolute-count preset. The DecimalFormat pattern "0 " plus a localized postfix prints whole
     * numbers with the locale's symbols. For example, 4.0 prints as "4 " followed by the postfix.
     * A fraction is rounded half-even, so 2.6 prints as 3 and 2.5 as 2.
     */
    public static final Levels ABSOLUTE_PACKET_LOSS_DEFAULT_LEVELS = new DefaultLevels(new RangeLimits(0.0, 10.0, 0.0, Double.NaN, 1.0, true), ColorRange.GREEN_RED, new DefaultUnitFormat(new DecimalFormat("0 " + Messages.getString("PingPacketLossHeatmapType.AbsolutePacketsUnitFormatPostfix"), Localization.getDecimalFormatSymbols()))); //$NON-NLS-1$

    public PingPacketLossHeatmapType(HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration configuration) {
        // Begins with the percentage preset and passes "packetLoss" to the base type.
        super(NAME, UNTRANSLATED_NAME, PERCENTAGE_PACKET_LOSS_DEFAULT_LEVELS, "packetLoss", heatmapInputProvider, configuration);
    }
    
    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Every RANGE_* validator allows 0 to 100, except RANGE_SPACING, whose validator starts at
        // 1. RANGE_CUTOUT_MAX defaults to NaN, while the other float defaults are concrete
        // numbers.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN, new FloatTypeValue(0), FloatValidator.create(0, 100))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN, new FloatTypeValue(0), FloatValidator.create(0, 100))
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX, new FloatTypeValue(Float.NaN), FloatValidator.create(0, 100))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX, new FloatTypeValue(30), FloatValidator.create(0, 100))
                .add(ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT)
                .add(ApplicationVisualizationVariables.RANGE_MIN, new FloatTypeValue(0), FloatValidator.create(0, 100))
                .add(ApplicationVisualizationVariables.RANGE_MAX, new FloatTypeValue(30), FloatValidator.create(0, 100))
                .add(ApplicationVisualizationVariables.RANGE_OPEN, RangeOpenEnumType.OPEN_END)
                .add(ApplicationVisualizationVariables.RANGE_SPACING, new FloatTypeValue(3), FloatValidator.create(1, 100))
                .add(ApplicationVisualizationVariables.RANGE_COLORS, RangeColorType.GREEN_RED)
                .add(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT)
                ;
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
        return "PingPacketLoss";
    }
    
    /**
     * Per-area labels come from PingPacketLossUnitFormat, not from the unit format stored in the
     * preset levels.
     */
    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList areaList) {
    	return new PingPacketLossUnitFormat(areaList);
    }
    
    /**
     * Returns false, so this type starts without contours.
     */
    @Override
    public boolean isContoursEnabledByDefault() {
    	return false;
    }
    
    /**
     * Names the same two choices as the two level presets above: PERCENT and ABSOLUTE.
     */
    public enum PacketLossDisplayType {
        PERCENT,
        ABSOLUTE
    }
    
}
