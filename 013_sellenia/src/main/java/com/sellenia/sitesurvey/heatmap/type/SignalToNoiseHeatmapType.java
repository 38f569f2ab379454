/*
 * Defines the signal-to-noise heatmap, with range levels from 0 to 40 in steps of 5 and a
 * red-to-green colour range. Its options include bounded range settings from 0 to 50, plus
 * association mode, noise type, selected adapter, target radios and the coverage requirement.
 * Changing the association mode reconfigures the roaming logic in the shared updater
 * configuration. Labels come from a unit format that needs the input provider's radio id manager,
 * which only exists once an instance does.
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
import com.sellenia.sitesurvey.heatmap.options.type.AssociationModeEnumType;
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
 * The allowed range of 0 to 50 matches the upper bound of every range validator except spacing.
 */
@VisualizationSupportsPointMode
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP, fastInitAllowed = true)
@VisualizationAllowedValueRange(minValue = 0, maxValue = 50)
public class SignalToNoiseHeatmapType extends BaseHeatmapType {

    public static final String NAME = Messages.getString("SignalToNoiseHeatmapType.Name");

    public SignalToNoiseHeatmapType(HeatmapInputProvider heatmapInputProvider,
            VisualizationUpdaterConfiguration updaterConfiguration) {
        // "SNR" is the value adapter id, and the levels are built statically because they are a
        // super() argument.
        super(NAME, createLevels(), "SNR", heatmapInputProvider, updaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // The minimum, cutout minimum and absolute minimum all default to 5. The maximums default
        // to 50, with the cutout maximum left at NaN. Every one is bounded to 0 to 50.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN, new FloatTypeValue(5.0F), FloatValidator.create(0.0F, 50.0F))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN, new FloatTypeValue(5.0F), FloatValidator.create(0.0F, 50.0F))
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX, new FloatTypeValue(Float.NaN), FloatValidator.create(0.0F, 50.0F))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX, new FloatTypeValue(50.0F), FloatValidator.create(0.0F, 50.0F))
                .add(ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT)
                .add(ApplicationVisualizationVariables.RANGE_MIN, new FloatTypeValue(5.0F), FloatValidator.create(0.0F, 50.0F))
                .add(ApplicationVisualizationVariables.RANGE_MAX, new FloatTypeValue(50.0F), FloatValidator.create(0.0F, 50.0F))
                .add(ApplicationVisualizationVariables.RANGE_OPEN, RangeOpenEnumType.OPEN_END)
                .add(ApplicationVisualizationVariables.RANGE_SPACING, new FloatTypeValue(5.0F), FloatValidator.create(1.0F, 100.0F))
                .add(ApplicationVisualizationVariables.RANGE_COLORS, RangeColorType.RED_GREEN)
                .add(ApplicationVisualizationVariables.ASSOCIATION_MODE)
                .add(ApplicationVisualizationVariables.NOISE_TYPE)
                .add(ApplicationVisualizationVariables.SELECTED_ADAPTER, new SelectedWlanAdapterType.Validator(getHeatmapInputProvider()))
                .add(ApplicationVisualizationVariables.TARGET_RADIOS)
                .add(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT);
    }

    @Override
    public boolean applyHeatmapSpecificConfigurationForApplicationLevelVisualizationVariable(
            VisualizationVariableDefinition variableDefinition, VisualizationVariableValue variableValue) {
        // Only association mode is handled here. Its enum value is mapped and stored under the
        // internal roaming logic variable of the shared updater configuration.
        if (ApplicationVisualizationVariables.ASSOCIATION_MODE.equals(variableDefinition)) {
            // The cast throws ClassCastException if the value is not an
            // AssociationModeEnumTypeValue.
            AssociationMode value = ((AssociationModeEnumType.AssociationModeEnumTypeValue) variableValue).get();
            getVisualizationUpdaterConfiguration().configure(VisualizationVariables.ROAMING_LOGIC_CONFIGURATION_INTERNAL,
                    AssociationModeMapper.map(value));
            return true;
        }
        // This class extends BaseHeatmapType directly, so every other variable, the coverage
        // requirement included, returns false here.
        return false;
    }

    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList levelareas) {
        // Unlike the default levels, this format gets the provider's radio id manager, which is
        // only reachable through an instance.
        return new SignalToNoiseUnitFormat(levelareas, getHeatmapInputProvider().getRadioIdManager());
    }
    
    private static Levels createLevels() {
        // Its arguments are 0, 40, 5, NaN, 5 and true. This is a static context, so the format
        // below is built without level areas or a radio id manager.
        RangeLimits rangeLimits = new RangeLimits(0, 40, 5, Double.NaN, 5, true);
        return new DefaultLevels(rangeLimits, ColorRange.RED_GREEN, new SignalToNoiseUnitFormat());
    }

    @Override
    public String getHTMLDescription() {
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

}
