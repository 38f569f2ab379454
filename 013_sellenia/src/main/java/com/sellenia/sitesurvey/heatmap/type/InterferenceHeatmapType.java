/*
 * Defines the interference heatmap: decibel levels between -90 and -60 spaced 5 apart, coloured
 * green to red, plus the options a user may set. The range minimum and maximum options are each
 * bounded to -100..0, matching the allowed value range declared on the class. The static
 * createLevels feeds the default levels to the base class at construction, while
 * getSupportedVisualizationOptions lists each configurable variable with its default and
 * validator. The unit format and the report text depend on the configured noise-at-channel and
 * noise type values.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationAllowedValueRange;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationStatisticsShowClassOtherInChart;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationSupportsPointMode;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.type.NoiseTypeEnumType.NoiseTypeEnumTypeValue;
import com.sellenia.sitesurvey.heatmap.options.type.RangeColorType;
import com.sellenia.sitesurvey.heatmap.options.type.RangeOpenEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType;
import com.sellenia.sitesurvey.heatmap.unitformat.DefaultUnitFormat;
import com.sellenia.sitesurvey.heatmap.unitformat.InterferenceUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.NoiseAtChannelType.NoiseAtChannelTypeValue;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatTypeValue;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatValidator;

@VisualizationSupportsPointMode
@PositioningSystemRequirement(fastInitAllowed = true, modelServiceType = ModelServiceType.PER_MAP)
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey = "")
@VisualizationAllowedValueRange(minValue = -100, maxValue = 0)
public class InterferenceHeatmapType extends BaseHeatmapType {

    /**
     * Used both for the default levels and as option defaults, so changing these moves both.
     */
    private static final double ABSOLUTE_RANGE_MIN = -90d;
    private static final double ABSOLUTE_RANGE_MAX = -60d;
    /**
     * NaN cutout bounds are passed unchanged to RangeLimits and to the cutout option defaults.
     */
    private static final double CUTOUT_RANGE_MIN = Double.NaN;
    private static final double CUTOUT_RANGE_MAX = Double.NaN;
    /**
     * Step between level limits, and the default for RANGE_SPACING.
     */
    private static final double GRANULARITY = 5d;

    /**
     * Localized display name, resolved once when the class loads.
     */
    public static final String NAME = Messages.getString("InterferenceHeatmapType.Name");

    public InterferenceHeatmapType(HeatmapInputProvider inputProvider, VisualizationUpdaterConfiguration visualizationProcessorConfigurer) {
        // createLevels is static so it can be called in the super call, before this instance is
        // initialised.
        super(NAME, createLevels(), "interference", inputProvider, visualizationProcessorConfigurer);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Builds a new option set on each call from the base variables. RANGE_MIN defaults to -100
        // while RANGE_ABSOLUTE_MIN defaults to -90, and RANGE_MAX defaults to -60, the float form
        // of ABSOLUTE_RANGE_MAX. Spacing accepts 1 to 1000.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
            .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN, new FloatTypeValue(CUTOUT_RANGE_MIN),
                FloatValidator.create(-100.0F, 0.0F))
            .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN, new FloatTypeValue(ABSOLUTE_RANGE_MIN),
                FloatValidator.create(-100.0F, 0.0F))
            .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX, new FloatTypeValue(CUTOUT_RANGE_MAX),
                FloatValidator.create(-100.0F, 0.0F))
            .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX, new FloatTypeValue(ABSOLUTE_RANGE_MAX),
                FloatValidator.create(-100.0F, 0.0F))
            .add(ApplicationVisualizationVariables.RANGE_MIN, new FloatTypeValue(-100.0F),
                FloatValidator.create(-100.0F, 0.0F))
            .add(ApplicationVisualizationVariables.RANGE_MAX, new FloatTypeValue((float) ABSOLUTE_RANGE_MAX),
                FloatValidator.create(-100.0F, 0.0F))
            .add(ApplicationVisualizationVariables.RANGE_OPEN, RangeOpenEnumType.OPEN_END)
            .add(ApplicationVisualizationVariables.RANGE_SPACING, new FloatTypeValue(GRANULARITY),
                FloatValidator.create(1, 1000))
            .add(ApplicationVisualizationVariables.RANGE_COLORS, RangeColorType.GREEN_RED)
            .add(ApplicationVisualizationVariables.NOISE_TYPE)
            .add(ApplicationVisualizationVariables.SELECTED_ADAPTER, new SelectedWlanAdapterType.Validator(getHeatmapInputProvider()))
            .add(ApplicationVisualizationVariables.TARGET_RADIOS);
    }

    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList levelAreaList) {
        // Casting through Object lets the compiler accept this cast whatever getConfiguration
        // declares; a value of another type fails with ClassCastException at run time.
        NoiseAtChannelTypeValue value = (NoiseAtChannelTypeValue) (Object) getConfiguration(VisualizationVariables.NOISE_AT_CHANNEL);
        return new InterferenceUnitFormat(levelAreaList, value);
    }

    private static Levels createLevels() {
        RangeLimits rangeLimits = new RangeLimits(ABSOLUTE_RANGE_MIN, ABSOLUTE_RANGE_MAX,
            CUTOUT_RANGE_MIN, CUTOUT_RANGE_MAX, GRANULARITY, true);

        // DECIBEL serves only these default levels; getUnitFormatFor supplies an
        // InterferenceUnitFormat for a given level area list instead.
        return new DefaultLevels(rangeLimits, ColorRange.GREEN_RED, DefaultUnitFormat.DECIBEL);
    }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("InterferenceHeatmapType.ToolTipText");
    }

    @Override
    public String getReportDescription() {
        NoiseTypeEnumTypeValue value = (NoiseTypeEnumTypeValue) getConfiguration(ApplicationVisualizationVariables.NOISE_TYPE);
        // Only MEASURED selects the measured-noise text; any other result of get, null included,
        // selects the simulated co-channel text, while a null configuration value throws
        // NullPointerException.
        if (NoiseType.MEASURED.equals(value.get())) {
            return Messages.getString("InterferenceHeatmapType.ReportDescriptionForMeasuredNoise");
        } else {
            return Messages.getString("InterferenceHeatmapType.ReportDescriptionForSimulatedCoChannelInterference");
        }
    }

    @Override
    public String getPersistentName() {
        // Fixed and not localized, unlike NAME.
        return "Interference";
    }

}
