/*
 * Defines a heatmap type that shows how many access points fall in one contention domain, on
 * levels from 0 upward in steps of 1 with green-to-red colors. The constructor passes default
 * levels for values 0 to 6 to the shared base. getSupportedVisualizationOptions lists the range,
 * color, adapter, radio and threshold options that users may set, with values capped at 20.
 * applyHeatmapSpecificConfigurationForApplicationLevelVisualizationVariable sends the CCA and
 * roaming thresholds to internal updater variables. Levels built for a computed area list get a
 * unit format that resolves radios through the input provider's radio id manager.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationAllowedValueRange;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationStatisticsShowClassOtherInChart;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.type.RangeColorType;
import com.sellenia.sitesurvey.heatmap.options.type.RangeOpenEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType.Validator;
import com.sellenia.sitesurvey.heatmap.unitformat.APsInContentionDomainUnitFormat;
import com.sellenia.sitesurvey.heatmap.unitformat.ChannelOverlapUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatTypeValue;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatValidator;
import com.sellenia.visualization.options.VisualizationVariableValue;

import java.text.MessageFormat;

/**
 * AbstractHeatmapType.getAllowedValueRange reads the 0..20 range from these annotations at run
 * time, so it must match the maxValue of 20 used in the option validators.
 */
@PositioningSystemRequirement(
    fastInitAllowed = true,
    modelServiceType = ModelServiceType.PER_MAP)
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey = "")
@VisualizationAllowedValueRange(minValue = 0, maxValue = 20)
public class APsInContentionDomainHeatmapType extends BaseHeatmapType {

    public static final String NAME = "APs in contention domain";

    /**
     * Copies each of the two thresholds into its own internal updater variable and returns true.
     * For any other definition it configures nothing and returns false.
     */
    @Override
    public boolean applyHeatmapSpecificConfigurationForApplicationLevelVisualizationVariable(VisualizationVariableDefinition variableDefinition, VisualizationVariableValue value) {
        if (ApplicationVisualizationVariables.CCA_THRESHOLD.equals(variableDefinition)) {
            getVisualizationUpdaterConfiguration().configure(VisualizationVariables.APS_IN_CD_CCA_THRESHOLD_INTERNAL, value);
            return true;
        } else if (ApplicationVisualizationVariables.ROAMING_THRESHOLD.equals(variableDefinition)) {
            getVisualizationUpdaterConfiguration().configure(VisualizationVariables.APS_IN_CD_ROAMING_THRESHOLD_INTERNAL, value);
            return true;
        }
        return false;
    }

    /**
     * The base gets the levels for 0 to 6 and "apsInContentionDomain" as the visualization type
     * name.
     */
    public APsInContentionDomainHeatmapType(HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration updaterConfiguration) {
        super(NAME, createLevels(), "apsInContentionDomain", heatmapInputProvider, updaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // A default maximum of 4 with step 1 shows the levels 0 to 4, and every upper bound is
        // capped at 20.
        final float defaultValue = 4f;
        final float maxValue = 20f;
        final float step = 1f;
        // The validators for the upper bounds start at step, so a maximum can never be below 1.
        // The cutout maximum defaults to NaN, unlike the absolute maximum of 4.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
            .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN, new FloatTypeValue(0f), FloatValidator.create(0, maxValue))
            .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN, new FloatTypeValue(0f), FloatValidator.create(0, maxValue))
            .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX, new FloatTypeValue(Float.NaN), FloatValidator.create(step, maxValue))
            .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX, new FloatTypeValue(defaultValue), FloatValidator.create(step, maxValue))
            .add(ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT)
            .add(ApplicationVisualizationVariables.RANGE_MIN, new FloatTypeValue(0f), FloatValidator.create(0, maxValue))
            .add(ApplicationVisualizationVariables.RANGE_MAX, new FloatTypeValue(defaultValue), FloatValidator.create(step, maxValue))
            .add(ApplicationVisualizationVariables.RANGE_OPEN, RangeOpenEnumType.OPEN_END)
            .add(ApplicationVisualizationVariables.RANGE_SPACING, new FloatTypeValue(step), FloatValidator.create(step, 100f))
            .add(ApplicationVisualizationVariables.RANGE_COLORS, RangeColorType.GREEN_RED)
            .add(ApplicationVisualizationVariables.SELECTED_ADAPTER, new Validator(getHeatmapInputProvider()))
            .add(ApplicationVisualizationVariables.CCA_THRESHOLD, FloatValidator.create(-100, -20))
            .add(ApplicationVisualizationVariables.ROAMING_THRESHOLD, FloatValidator.create(-100, -20))
            .add(ApplicationVisualizationVariables.TARGET_RADIOS)
            .add(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT);
    }

    /**
     * Gives the static default levels used by the constructor, stopping at 6.
     */
    public static Levels createLevels() {
        return createLevelsUpTo(6);
    }

    public static Levels createLevelsUpTo(int upTo) {
        // The arguments are absolute min 0, absolute max upTo, cutout min 0, cutout max NaN,
        // spacing 1 and open end. For example, upTo = 6 gives levels 0, 1, … 6.
        RangeLimits rangeLimits = new RangeLimits(0.0, upTo, 0.0, Double.NaN, 1.0, true);
        return new DefaultLevels(rangeLimits, ColorRange.GREEN_RED, new ChannelOverlapUnitFormat());
    }

    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList levelAreaList) {
        // Builds a new format for each area list, so labels follow the radios known to the
        // provider at the moment the levels are created.
        return new APsInContentionDomainUnitFormat(levelAreaList, getHeatmapInputProvider().getRadioIdManager());
    }

    @Override
    public String getHTMLDescription() {
        return MessageFormat.format("Tooltip", "Decription body");
    }
    @Override
    public String getReportDescription() {
        return "Report description";
    }

    @Override
    public String getPersistentName() {
        // A fixed identifier that does not depend on NAME.
        return "APsInContentionDomain";
    }
}
