/*
 * Defines the channel overlap heatmap type, with point mode support and an allowed value range of
 * 0 to 20. Its starting levels run from 0 to 6 in steps of 1, are open-ended and use green-to-red
 * colors. Its options give each range bound a default and a validator that stays inside the same 0
 * to 20 span. The application-level signal strength lower bound is rerouted to an internal channel
 * overlap variable through the updater configuration. Later range edits go through getRangeLimits,
 * which produces the same limits subclass that createLevels uses. The unit format reads the
 * current channel overlap mode each time it is built.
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
import com.sellenia.sitesurvey.heatmap.limits.ChannelOverlapRangeLimits;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.limits.RequirementLimit;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.type.RangeColorType;
import com.sellenia.sitesurvey.heatmap.options.type.RangeOpenEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType;
import com.sellenia.sitesurvey.heatmap.unitformat.ChannelOverlapUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.ChannelOverlapModeEnumType.ChannelOverlapModeEnumTypeValue;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableFloatType;
import com.sellenia.visualization.options.VisualizationVariableValue;

import java.text.MessageFormat;
import java.util.List;

import static com.sellenia.sitesurvey.heatmap.limits.RangeLimits.RequirementLimitType.NONE;
import static com.sellenia.sitesurvey.heatmap.limits.RangeLimits.makeRequirementLimits;
import static com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT;
import static com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX;
import static com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN;
import static com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables.RANGE_COLORS;
import static com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables.RANGE_CUTOUT_MAX;
import static com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables.RANGE_CUTOUT_MIN;
import static com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables.RANGE_MAX;
import static com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables.RANGE_MIN;
import static com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables.RANGE_OPEN;
import static com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables.RANGE_SPACING;
import static com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT;
import static com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables.SELECTED_ADAPTER;
import static com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables.SIGNAL_STRENGTH_LOWER_BOUND;
import static com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables.TARGET_RADIOS;
import static com.sellenia.visualization.VisualizationVariables.CHANNEL_OVERLAP_MODE;

@VisualizationSupportsPointMode
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP, fastInitAllowed = true)
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey = "")
@VisualizationAllowedValueRange(minValue = 0, maxValue = 20)
public class ChannelOverlapHeatmapType extends BaseHeatmapType {

    /**
     * Returns true only for the application-level signal strength lower bound. That value is
     * forwarded unchanged to the internal channel overlap variable. Any other definition
     * configures nothing and returns false, which leaves it to the caller.
     */
    @Override
    public boolean applyHeatmapSpecificConfigurationForApplicationLevelVisualizationVariable(
            VisualizationVariableDefinition variableDefinition,
            VisualizationVariableValue value) {
        // Calling equals on the constant means a null definition simply yields false instead of
        // throwing.
        if (ApplicationVisualizationVariables.SIGNAL_STRENGTH_LOWER_BOUND.equals(variableDefinition)) {
            getVisualizationUpdaterConfiguration().configure(
                    VisualizationVariables.CHANNEL_OVERLAP_SIGNAL_STRENGTH_LOWER_BOUND_INTERNAL,
                    value
            );
            return true;
        }
        return false;
    }


    /**
     * Static, so the name is resolved at class initialization and is available to the
     * constructor's super call.
     */
    public static final String NAME = Messages.getString("ConstantLevelsHeatmapType.ChannelOverlapHeatmapName");

    public ChannelOverlapHeatmapType(HeatmapInputProvider inputProvider,
                                     VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        // createLevels must be static because no instance method may run before super returns.
        super(NAME, createLevels(), "channelOverlapVisualisation",
                inputProvider, visualizationUpdaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Validators bound the minimum options to 0..20 and the maximum options to 1..20, matching
        // the annotation's range. The defaults give a main range of 0 to 4 with spacing 1 and an
        // open end, so with default settings the levels step 0, 1, 2, 3, 4 and beyond. Spacing
        // accepts 1..100. Cutout max defaults to NaN. The signal strength lower bound gets only a
        // validator for -100..-20 and no default here.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(RANGE_CUTOUT_MIN, new VisualizationVariableFloatType.FloatTypeValue(0),
                        VisualizationVariableFloatType.FloatValidator.create(0, 20))
                .add(RANGE_ABSOLUTE_MIN, new VisualizationVariableFloatType.FloatTypeValue(0),
                        VisualizationVariableFloatType.FloatValidator.create(0, 20))
                .add(RANGE_CUTOUT_MAX, new VisualizationVariableFloatType.FloatTypeValue(Float.NaN),
                        VisualizationVariableFloatType.FloatValidator.create(1, 20))
                .add(RANGE_ABSOLUTE_MAX, new VisualizationVariableFloatType.FloatTypeValue(4),
                        VisualizationVariableFloatType.FloatValidator.create(1, 20))
                .add(REQUIREMENT_GREY_OUT)
                .add(RANGE_MIN, new VisualizationVariableFloatType.FloatTypeValue(0),
                        VisualizationVariableFloatType.FloatValidator.create(0, 20))
                .add(RANGE_MAX, new VisualizationVariableFloatType.FloatTypeValue(4),
                        VisualizationVariableFloatType.FloatValidator.create(1, 20))
                .add(RANGE_OPEN, RangeOpenEnumType.OPEN_END)
                .add(RANGE_SPACING, new VisualizationVariableFloatType.FloatTypeValue(1),
                        VisualizationVariableFloatType.FloatValidator.create(1, 100))
                .add(RANGE_COLORS, RangeColorType.GREEN_RED)
                .add(SELECTED_ADAPTER, new SelectedWlanAdapterType.Validator(getHeatmapInputProvider()))
                .add(SIGNAL_STRENGTH_LOWER_BOUND,
                        VisualizationVariableFloatType.FloatValidator.create(-100, -20))
                .add(TARGET_RADIOS)
                .add(GLOBAL_COVERAGE_REQUIREMENT)
        ;
    }

    private static Levels createLevels() {
        // The arguments follow getRangeLimits' order: minimum 0, maximum 6, main minimum 0, main
        // maximum NaN, requirement limits built from NaN with type NONE, level 1, and open-ended
        // true.
        ChannelOverlapRangeLimits freeLimits = new ChannelOverlapRangeLimits(
                0, 6, 0, Double.NaN, makeRequirementLimits(Double.NaN, NONE), 1, true);
        // A static context has no level areas or radio id manager, so the no-argument unit format
        // is used here. getUnitFormatFor supplies the full one later.
        return new DefaultLevels(freeLimits, ColorRange.GREEN_RED, new ChannelOverlapUnitFormat());
    }

    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList allLevelAreas) {
        // The mode is read from the current configuration on each call, so a changed overlap mode
        // is picked up the next time a format is built.
        ChannelOverlapModeEnumTypeValue channelOverlapMode = getConfiguration(CHANNEL_OVERLAP_MODE);
        return new ChannelOverlapUnitFormat(allLevelAreas, getHeatmapInputProvider().getRadioIdManager(),
                channelOverlapMode);
    }

    @Override
    public String getHTMLDescription() {
        // The main body text fills the first placeholder of the tooltip text.
        return MessageFormat.format(Messages.getString("ChannelOverlapHeatmapType.ToolTipText"),
                Messages.getString("ChannelOverlapHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        // Reports get the body text without the tooltip wrapper.
        return Messages.getString("ChannelOverlapHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        // A locale-independent literal, so saved references survive language changes.
        return "ChannelOverlap";
    }

    @Override
    public RangeLimits getRangeLimits(double minimum, double maximum, double mainMin, double mainMax,
                                      List<RequirementLimit> requirementLimits, double level, boolean openEnded) {
        // Passes every argument through unchanged, so user range edits yield the same limits
        // subclass used for the initial levels.
        return new ChannelOverlapRangeLimits(minimum, maximum, mainMin, mainMax, requirementLimits, level, openEnded);
    }


}
