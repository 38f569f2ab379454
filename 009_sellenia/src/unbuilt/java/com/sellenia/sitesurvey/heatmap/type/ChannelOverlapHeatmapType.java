/*
 * Defines the channel overlap heatmap type, whose values are counts from 0 to 20 as the class
 * annotation states. Its initial levels use ChannelOverlapRangeLimits with a green-red color
 * range, and getRangeLimits keeps producing that limits subtype from whatever values it is given.
 * Each time getUnitFormatFor runs, it reads the configured channel overlap mode, so the labels
 * follow the current mode. Among the options it offers are range bounds, spacing, colors, a WLAN
 * adapter, a signal strength lower bound and target radios. The lower bound is not kept under its
 * own name: applyHeatmapSpecificConfiguration... forwards it to the updater configuration as an
 * internal variable.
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
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits.RequirementLimitType;
import com.sellenia.sitesurvey.heatmap.limits.RequirementLimit;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.type.RangeColorType;
import com.sellenia.sitesurvey.heatmap.options.type.RangeOpenEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType;
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType.Validator;
import com.sellenia.sitesurvey.heatmap.unitformat.ChannelOverlapUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.ChannelOverlapModeEnumType;
import com.sellenia.visualization.options.ChannelOverlapModeEnumType.ChannelOverlapModeEnumTypeValue;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableFloatType;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatTypeValue;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatValidator;
import com.sellenia.visualization.options.VisualizationVariableValue;

import java.text.MessageFormat;
import java.util.List;

@SuppressWarnings("nls")
@VisualizationSupportsPointMode
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP)
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey = "")
@VisualizationAllowedValueRange(minValue = 0, maxValue = 20)
public class ChannelOverlapHeatmapType extends BaseHeatmapType {

    /**
     * localization key of the name
     */
    public static final String LOCALIZATION_KEY = "ConstantLevelsHeatmapType.ChannelOverlapHeatmapName"; //$NON-NLS-1$
    /**
     * LOCALIZATION_KEY is a compile-time constant, so it is already set when this initializer runs
     * during class loading.
     */
    public static final String NAME = Messages.getString(LOCALIZATION_KEY);

    /**
     * The untranslated form of the same key; the base constructor receives both names.
     */
    public static final String UNTRANSLATED_NAME = Messages.getUntranslatedString(LOCALIZATION_KEY);

    public ChannelOverlapHeatmapType(final HeatmapInputProvider heatmapInputProvider, final VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        // The levels from createLevels() are static, so they can be built before the instance
        // exists.
        super(NAME,
                UNTRANSLATED_NAME,
                createLevels(),
                "channelOverlapVisualisation",
                heatmapInputProvider,
                visualizationUpdaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // The defaults are 0 for cutout minimum, absolute minimum and range minimum; NaN for
        // cutout maximum; 4 for absolute and range maximum; and 1 for spacing. The minimum-side
        // validators accept 0 to 20 and the maximum-side validators accept 1 to 20, so a maximum
        // of 0 is rejected. Spacing accepts 1 to 100. SIGNAL_STRENGTH_LOWER_BOUND has a validator
        // for -100 to -20 but no default given here.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN, new VisualizationVariableFloatType.FloatTypeValue(0.0f), VisualizationVariableFloatType.FloatValidator.create(0.0f, 20.0f))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN, new VisualizationVariableFloatType.FloatTypeValue(0.0f), VisualizationVariableFloatType.FloatValidator.create(0.0f, 20.0f))
                .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX, new VisualizationVariableFloatType.FloatTypeValue(Float.NaN), VisualizationVariableFloatType.FloatValidator.create(1.0f, 20.0f))
                .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX, new VisualizationVariableFloatType.FloatTypeValue(4.0f), VisualizationVariableFloatType.FloatValidator.create(1.0f, 20.0f))
                .add(ApplicationVisualizationVariables.REQUIREMENT_GREY_OUT)
                .add(ApplicationVisualizationVariables.RANGE_MIN, new VisualizationVariableFloatType.FloatTypeValue(0.0f), VisualizationVariableFloatType.FloatValidator.create(0.0f, 20.0f))
                .add(ApplicationVisualizationVariables.RANGE_MAX, new VisualizationVariableFloatType.FloatTypeValue(4.0f), VisualizationVariableFloatType.FloatValidator.create(1.0f, 20.0f))
                .add(ApplicationVisualizationVariables.RANGE_OPEN, RangeOpenEnumType.OPEN_END)
                .add(ApplicationVisualizationVariables.RANGE_SPACING, new VisualizationVariableFloatType.FloatTypeValue(1.0f), VisualizationVariableFloatType.FloatValidator.create(1.0f, 100.0f))
                .add(ApplicationVisualizationVariables.RANGE_COLORS, RangeColorType.GREEN_RED)
                .add(ApplicationVisualizationVariables.SELECTED_ADAPTER, new SelectedWlanAdapterType.Validator(getHeatmapInputProvider()))
                .add(ApplicationVisualizationVariables.SIGNAL_STRENGTH_LOWER_BOUND, VisualizationVariableFloatType.FloatValidator.create(-100.0f, -20.0f))
                .add(ApplicationVisualizationVariables.TARGET_RADIOS)
                .add(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT);
    }

    private static Levels createLevels() {
        // The arguments line up with the parameters of getRangeLimits: global absolute minimum 0,
        // maximum 6, cutout minimum 0, cutout maximum NaN, one requirement limit of NaN with type
        // NONE, granularity 1, and open end true.
        final ChannelOverlapRangeLimits rangeLimits = new ChannelOverlapRangeLimits(0.0d,
                6.0d,
                0.0d,
                Double.NaN,
                RangeLimits.makeRequirementLimits(Double.NaN, RangeLimits.RequirementLimitType.NONE),
                1.0d,
                true);
        // The unit format here has no level area list or overlap mode; getUnitFormatFor supplies
        // those later.
        return new DefaultLevels(rangeLimits, ColorRange.GREEN_RED, new ChannelOverlapUnitFormat());
    }

    @Override
    protected UnitFormat getUnitFormatFor(final LevelAreaList levelAreaList) {
        // Read on every call rather than cached, so a change to the mode shows up the next time a
        // format is built.
        final ChannelOverlapModeEnumType.ChannelOverlapModeEnumTypeValue channelOverlapMode = getConfiguration(VisualizationVariables.CHANNEL_OVERLAP_MODE);
        // Also needs the input provider, because the radio id manager is read from it.
        return new ChannelOverlapUnitFormat(levelAreaList, getHeatmapInputProvider().getRadioIdManager(), channelOverlapMode);
    }

    @Override
    public String getHTMLDescription() {
        final String base = Messages.getString("ChannelOverlapHeatmapType.ToolTipText"); //$NON-NLS-1$
        final String mainBody = Messages.getString("ChannelOverlapHeatmapType.MainDescriptionBody"); //$NON-NLS-1$

        // The main body is inserted as argument 0 of the tooltip pattern, and the same body serves
        // alone as the report description below.
        return MessageFormat.format(base, mainBody);
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("ChannelOverlapHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        return "ChannelOverlap";
    }

    @Override
    public RangeLimits getRangeLimits(final double globalAbsoluteMin,
            final double globalAbsoluteMax,
            final double cutoutMin,
            final double cutoutMax,
            final List<RequirementLimit> requirementLimits,
            final double granularity,
            final boolean openEnd) {
        return new ChannelOverlapRangeLimits(globalAbsoluteMin,
                globalAbsoluteMax,
                cutoutMin,
                cutoutMax,
                requirementLimits,
                granularity,
                openEnd);
    }

    @Override
    public boolean isRelevantAPsDefinedForGivenSlot() {
        return true;
    }

    @Override
    public boolean applyHeatmapSpecificConfigurationForApplicationLevelVisualizationVariable(
            final VisualizationVariableDefinition locationOption,
            final VisualizationVariableValue value) {
        // Only SIGNAL_STRENGTH_LOWER_BOUND is handled and returns true; every other variable
        // returns false and is left unprocessed here.
        if (ApplicationVisualizationVariables.SIGNAL_STRENGTH_LOWER_BOUND.equals(locationOption)) {
            // The value is stored under the internal channel overlap variable in the updater
            // configuration, not under the application-level definition it arrived with.
            getVisualizationUpdaterConfiguration().configure(VisualizationVariables.CHANNEL_OVERLAP_SIGNAL_STRENGTH_LOWER_BOUND_INTERNAL, value);
            return true;
        }
        return false;
    }
}
