/*
 * Defines the interference heatmap: a decibel scale that starts at -90 to -60 in steps of 5 and is
 * colored green to red. Its adjustable range, spacing, colors, noise type, adapter and target
 * radios are declared as supported options. The range constants feed both the initial levels built
 * in createLevels and the defaults of the absolute and cutout range options, so the two start in
 * step. At render time the unit format is rebuilt from the current NOISE_AT_CHANNEL setting, and
 * the report text is chosen by the NOISE_TYPE setting.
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

/**
 * Every float validator below except spacing uses -100 to 0, the same bounds as the allowed value
 * range declared here.
 */
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP)
@VisualizationSupportsPointMode
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey = "")
@VisualizationAllowedValueRange(minValue = -100, maxValue = 0)
public class InterferenceHeatmapType extends BaseHeatmapType {

    //
    // Constants:
    //

    private static final double ABSOLUTE_RANGE_MIN = -90.0d;
    private static final double ABSOLUTE_RANGE_MAX = -60.0d;
    private static final double CUTOUT_RANGE_MIN = Double.NaN;
    private static final double CUTOUT_RANGE_MAX = Double.NaN;
    /**
     * Also the default RANGE_SPACING, whose validator admits 1 to 1000.
     */
    private static final double GRANULARITY = 5.0d;

    public static final String LOCALIZATION_KEY = "InterferenceHeatmapType.Name";
    /**
     * Resolved once, when the class is initialized, so NAME keeps the text looked up at that
     * moment; UNTRANSLATED_NAME reads the same key without translation.
     */
    public static final String NAME = Messages.getString(LOCALIZATION_KEY);
    public static final String UNTRANSLATED_NAME = Messages.getUntranslatedString(LOCALIZATION_KEY);

    //
    // Constructor:
    //

    public InterferenceHeatmapType(HeatmapInputProvider heatmapInputProvider,
            VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        // createLevels must be static because it runs as an argument to super, before any instance
        // state exists.
        super(NAME, UNTRANSLATED_NAME, createLevels(), "interference", heatmapInputProvider,
                visualizationUpdaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // The RANGE_MIN and RANGE_MAX defaults (-100, -60) differ from the absolute defaults (-90,
        // -60). NOISE_TYPE and TARGET_RADIOS are added without a default or validator here.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN,
                        new FloatTypeValue(CUTOUT_RANGE_MIN),
                        FloatValidator.create(-100.0f, 0.0f))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN,
                        new FloatTypeValue(ABSOLUTE_RANGE_MIN),
                        FloatValidator.create(-100.0f, 0.0f))
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX,
                        new FloatTypeValue(CUTOUT_RANGE_MAX),
                        FloatValidator.create(-100.0f, 0.0f))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX,
                        new FloatTypeValue(ABSOLUTE_RANGE_MAX),
                        FloatValidator.create(-100.0f, 0.0f))
                .add(ApplicationVisualizationVariables.RANGE_MIN,
                    new FloatTypeValue(-100.0f),
                    FloatValidator.create(-100.0f, 0.0f))
                .add(ApplicationVisualizationVariables.RANGE_MAX,
                      new FloatTypeValue(-60.0f),
                      FloatValidator.create(-100.0f, 0.0f))
                .add(ApplicationVisualizationVariables.RANGE_OPEN,
                    RangeOpenEnumType.OPEN_END)
                .add(ApplicationVisualizationVariables.RANGE_SPACING,
                    new FloatTypeValue(GRANULARITY),
                    FloatValidator.create(1.0f, 1000.0f))
                .add(ApplicationVisualizationVariables.RANGE_COLORS,
                    RangeColorType.GREEN_RED)
                .add(ApplicationVisualizationVariables.NOISE_TYPE)
                .add(ApplicationVisualizationVariables.SELECTED_ADAPTER,
                        new SelectedWlanAdapterType.Validator(getHeatmapInputProvider()))
                .add(ApplicationVisualizationVariables.TARGET_RADIOS);
    }

    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList visualizationLevelAreas) {
        // The cast assumes the NOISE_AT_CHANNEL value stored in the configuration is a
        // NoiseAtChannelTypeValue; any other type fails with ClassCastException.
        NoiseAtChannelTypeValue variableValue =
                (NoiseAtChannelTypeValue) getConfiguration(VisualizationVariables.NOISE_AT_CHANNEL);
        return new InterferenceUnitFormat(visualizationLevelAreas, variableValue);
    }

    private static Levels createLevels() {
        // The trailing true is passed through to RangeLimits unchanged; the NaN cutouts and 5 dB
        // granularity are the same constants used as option defaults.
        RangeLimits levelLimits = new RangeLimits(ABSOLUTE_RANGE_MIN, ABSOLUTE_RANGE_MAX, CUTOUT_RANGE_MIN,
                CUTOUT_RANGE_MAX, GRANULARITY, true);
        // The construction-time format is DECIBEL; getUnitFormatFor returns an
        // InterferenceUnitFormat for given level areas instead.
        return new DefaultLevels(levelLimits, ColorRange.GREEN_RED, DefaultUnitFormat.DECIBEL);
    }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("InterferenceHeatmapType.ToolTipText");
    }

    @Override
    public String getReportDescription() {
        final NoiseTypeEnumTypeValue variableValue =
                (NoiseTypeEnumTypeValue) getConfiguration(ApplicationVisualizationVariables.NOISE_TYPE);
        // Because equals is called on the constant, a null inner value falls through to the
        // simulated co-channel text, as does every value other than MEASURED.
        if (NoiseType.MEASURED.equals(variableValue.get())) {
            return Messages.getString("InterferenceHeatmapType.ReportDescriptionForMeasuredNoise");
        }
        else {
            return Messages.getString("InterferenceHeatmapType.ReportDescriptionForSimulatedCoChannelInterference");
        }
    }

    @Override
    public String getPersistentName() {
        // A fixed string that does not depend on the localized NAME and differs from the
        // "interference" key passed to the constructor.
        return "Interference";
    }
}
