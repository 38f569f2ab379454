/*
 * Defines the signal-to-noise heatmap type. The constructor passes a default level scale from
 * createLevels. getSupportedVisualizationOptions builds a set of range, colour, association,
 * noise, adapter and target radio options, each with a default value and, for numbers, a
 * validator. When the association mode option is applied, the chosen mode is mapped into the
 * updater configuration's roaming logic setting. Results are formatted by a
 * SignalToNoiseUnitFormat that also uses the input provider's radio id manager. The annotations
 * allow values from 0 to 50, point mode and a per-map positioning requirement.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationAllowedValueRange;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationSupportsPointMode;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.servicearea.AssociationMode;
import com.sellenia.sitesurvey.heatmap.options.type.AssociationModeEnumType.AssociationModeEnumTypeValue;
import com.sellenia.sitesurvey.heatmap.options.type.RangeColorType;
import com.sellenia.sitesurvey.heatmap.options.type.RangeOpenEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType;
import com.sellenia.sitesurvey.heatmap.unitformat.SignalToNoiseUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatTypeValue;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatValidator;
import com.sellenia.visualization.options.VisualizationVariableValue;

/**
 * This class implements Signal to Noise ratio (SNR) heatmap.
 */
@VisualizationSupportsPointMode
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP)
@VisualizationAllowedValueRange(minValue = 0, maxValue = 50)
public class SignalToNoiseHeatmapType extends BaseHeatmapType {

    /**
     * NaN marks the cutout as not set. NaN never compares equal, even to itself, so a check for
     * this value needs Float.isNaN rather than ==.
     */
    private static final float UNDEFINED_RANGE_CUTOUT = Float.NaN;

    /**
     * Unlike the signal strength types, the key uses this class's own prefix.
     */
    public static final String LOCALIZATION_KEY =
        "SignalToNoiseHeatmapType.Name";

    public static final String UNTRANSLATED_NAME =
        Messages.getUntranslatedString(LOCALIZATION_KEY);

    /**
     * Name of this heatmap type.
     */
    public static final String NAME =
        Messages.getString(LOCALIZATION_KEY);

    /**
     * Constructor.
     */
    public SignalToNoiseHeatmapType(
        HeatmapInputProvider inputProvider,
        VisualizationUpdaterConfiguration updaterConfiguration) {
        super(
            NAME,
            UNTRANSLATED_NAME,
            createLevels(),
            "SNR",
            inputProvider,
            updaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions
        getSupportedVisualizationOptions() {
        // These defaults are shared by several range options below, so editing one changes the
        // cutout minimum, absolute minimum and range minimum together, or the absolute maximum and
        // range maximum together.
        float rangeMinValue = 5;
        float rangeMaxValue = 50;

        SupportedVisualizationOptionsSet supportedVisualizationOptions =
            new SupportedVisualizationOptionsSet(getVisualizationVariables());

        // The set starts from getVisualizationVariables(), not from a superclass option set. Every
        // range bound is validated to 0 to 50, the same span as the allowed value range
        // annotation. The cutout maximum defaults to the NaN marker while the absolute maximum
        // defaults to 50.
        return supportedVisualizationOptions
            .add(
                ApplicationVisualizationVariables.RANGE_CUTOUT_MIN,
                new FloatTypeValue(rangeMinValue),
                FloatValidator.create(0, 50))
            .add(
                ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN,
                new FloatTypeValue(rangeMinValue),
                FloatValidator.create(0, 50))
            .add(
                ApplicationVisualizationVariables.RANGE_CUTOUT_MAX,
                new FloatTypeValue(UNDEFINED_RANGE_CUTOUT),
                FloatValidator.create(0, 50))
            .add(
                ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX,
                new FloatTypeValue(rangeMaxValue),
                FloatValidator.create(0, 50))
            .add(ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT)
            .add(
                ApplicationVisualizationVariables.RANGE_MIN,
                new FloatTypeValue(rangeMinValue),
                FloatValidator.create(0, 50))
            .add(
                ApplicationVisualizationVariables.RANGE_MAX,
                new FloatTypeValue(rangeMaxValue),
                FloatValidator.create(0, 50))
            .add(
                ApplicationVisualizationVariables.RANGE_OPEN,
                RangeOpenEnumType.OPEN_END)
            .add(
                ApplicationVisualizationVariables.RANGE_SPACING,
                new FloatTypeValue(5.0f),
                FloatValidator.create(1, 100))
            .add(
                ApplicationVisualizationVariables.RANGE_COLORS,
                RangeColorType.RED_GREEN)
            .add(ApplicationVisualizationVariables.ASSOCIATION_MODE)
            .add(ApplicationVisualizationVariables.NOISE_TYPE)
            .add(
                ApplicationVisualizationVariables.SELECTED_ADAPTER,
                new SelectedWlanAdapterType.Validator(
                    getHeatmapInputProvider()))
            .add(ApplicationVisualizationVariables.TARGET_RADIOS)
            .add(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT);
    }

    @Override
    public boolean applyHeatmapSpecificConfigurationForApplicationLevelVisualizationVariable(
        VisualizationVariableDefinition definition,
        VisualizationVariableValue value) {
        // Only association mode is handled here; the global coverage requirement and all other
        // definitions return false.
        if (ApplicationVisualizationVariables.ASSOCIATION_MODE
            .equals(definition)) {
            // The cast assumes association mode always comes with an AssociationModeEnumTypeValue;
            // any other value type throws ClassCastException.
            AssociationModeEnumTypeValue selectedMode =
                (AssociationModeEnumTypeValue) value;
            AssociationMode mode = selectedMode.get();
            // The chosen mode is not stored as it is. AssociationModeMapper converts it into the
            // internal roaming logic variable that the updater configuration is given.
            getVisualizationUpdaterConfiguration()
                .configure(
                    VisualizationVariables.ROAMING_LOGIC_CONFIGURATION_INTERNAL,
                    AssociationModeMapper.map(mode));
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList result) {
        // Unlike the unit format in createLevels, this one receives the computed level area list
        // and the radio id manager, so it depends on the input provider at call time.
        return new SignalToNoiseUnitFormat(
            result,
            getHeatmapInputProvider().getRadioIdManager());
    }

    private static Levels createLevels() {
        // The default scale is built from its own literal numbers and the NaN marker, separate
        // from the option defaults in getSupportedVisualizationOptions, so changing one does not
        // change the other.
        RangeLimits limits =
            new RangeLimits(0, 40, 5, UNDEFINED_RANGE_CUTOUT, 5, true);

        return new DefaultLevels(
            limits,
            ColorRange.RED_GREEN,
            new SignalToNoiseUnitFormat());
    }

    @Override
    public String getHTMLDescription() {
        // Returned directly, without MessageFormat, so the tooltip text is not filled with any
        // argument, and the report text comes from a different key.
        return Messages.getString("SignalToNoiseHeatmapType.ToolTipText");
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("SignalToNoiseHeatmapType.ReportDescription");
    }

    @Override
    public String getPersistentName() {
        return "SignalToNoise";
    }

    @Override
    public boolean isRelevantAPsDefinedForGivenSlot() {
        // Set to true for this type; the other types here leave the inherited answer as it is.
        return true;
    }

}
