/*
 * Defines the throughput jitter heatmap directly on BaseHeatmapType, with its own default levels,
 * a full set of range options and a jitter-specific unit format. The constructor passes the static
 * createLevels() result and the capture key "throughputJitter" to the base.
 * getSupportedVisualizationOptions() layers range, color, adapter, radio and coverage options over
 * the base visualization variables. Whenever levels are split into areas, getUnitFormatFor
 * replaces the plain label format from createLevels with a ThroughputJitterUnitFormat.
 */
package com.sellenia.sitesurvey.heatmap.type;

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
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType;
import com.sellenia.sitesurvey.heatmap.unitformat.DefaultUnitFormat;
import com.sellenia.sitesurvey.heatmap.unitformat.ThroughputJitterUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableFloatType;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatValidator;

import java.text.MessageFormat;

/**
 * Values are bounded to 0..100 here, and every range limit validator below repeats that bound;
 * only spacing has its own 1..20 bound.
 */
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP, fastInitAllowed = true)
@VisualizationAllowedValueRange(minValue = 0, maxValue = 100)
public class ThroughputJitterHeatmapType extends BaseHeatmapType {

    public static final String NAME = Messages.getString("ThroughputJitterHeatmapType.Name");

    public ThroughputJitterHeatmapType(HeatmapInputProvider heatmapInputProvider,
                                       VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        super(NAME, createLevels(), "throughputJitter", heatmapInputProvider, visualizationUpdaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Both cutout defaults are Float.NaN, while the absolute limits default to the two ends of
        // the 0..100 range. Spacing defaults to 2 and accepts only 1 to 20. The adapter validator
        // is bound to this type's input provider, so adapter choices are checked against that
        // provider.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
            .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN,
                new VisualizationVariableFloatType.FloatTypeValue(Float.NaN),
                FloatValidator.create(0, 100))
            .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN,
                new VisualizationVariableFloatType.FloatTypeValue(0),
                FloatValidator.create(0, 100))
            .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX,
                new VisualizationVariableFloatType.FloatTypeValue(Float.NaN),
                FloatValidator.create(0, 100))
            .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX,
                new VisualizationVariableFloatType.FloatTypeValue(100),
                FloatValidator.create(0, 100))
            .add(ApplicationVisualizationVariables.RANGE_SPACING,
                new VisualizationVariableFloatType.FloatTypeValue(2),
                FloatValidator.create(1, 20))
            .add(ApplicationVisualizationVariables.RANGE_COLORS, RangeColorType.GREEN_RED_LIGHT)
            .add(ApplicationVisualizationVariables.SELECTED_ADAPTER,
                new SelectedWlanAdapterType.Validator(getHeatmapInputProvider()))
            .add(ApplicationVisualizationVariables.TARGET_RADIOS)
            .add(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT);
    }

    private static Levels createLevels() {
        // Starts at 0.0 and ends at 50.0, with NaN in the next two slots and 2.0 as the fifth
        // argument; the same-named GREEN_RED_LIGHT palette as the RANGE_COLORS option default is
        // used below.
        RangeLimits limits = new RangeLimits(0.0, 50.0, Double.NaN, Double.NaN, 2.0, true);
        // The unit label text is read from the ping round-trip time heatmap's message key, so
        // changing that key's text also changes the label here.
        return new DefaultLevels(limits, ColorRange.GREEN_RED_LIGHT,
        new DefaultUnitFormat(Messages.getString("PingRoundTripTimeHeatmapType.MilliSecondsAbbreaviation")));

    }

    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList levelAreaList) {
        // A new formatter is built for each level area list, instead of reusing the plain label
        // format created in createLevels.
        return new ThroughputJitterUnitFormat(levelAreaList);
    }

    @Override
    public boolean isContoursEnabledByDefault() {
        // Returns false, so contours start disabled for this heatmap type.
        return false;
    }

    @Override
    public String getHTMLDescription() {
        return MessageFormat.format(Messages.getString("ThroughputJitterHeatmapType.TooltipFormat"),
                Messages.getString("ThroughputJitterHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("ThroughputJitterHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        // Fixed identifier, independent of the localized NAME.
        return "ThroughputJitter";
    }
}
