/*
 * Maps spectrum channel power onto green-to-red levels built from fixed range constants. The
 * absolute range is -90 to -30, the cutout minimum is -80, the cutout maximum is NaN and the step
 * is 5. canCreate allows the heatmap only when the base ability check passes and the primary
 * surveys hold spectrum data, and otherwise reports a problem key.
 * getSupportedVisualizationOptions exposes the same constants as editable range defaults,
 * validated to -100..0, which matches the class annotation. getUnitFormatFor reads the configured
 * channel at call time, so formatting follows whichever channel is currently selected.
 */
package com.sellenia.sitesurvey.heatmap.type.spectrum;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.VisualizationProblemReporter;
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
import com.sellenia.sitesurvey.heatmap.type.BaseHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.VisualizationAbility;
import com.sellenia.sitesurvey.heatmap.unitformat.spectrum.SpectrumChannelPowerUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.ValueAtChannelType.ValueAtChannelTypeValue;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatTypeValue;
import com.sellenia.visualization.options.VisualizationVariableFloatType.FloatValidator;

@PositioningSystemRequirement(modelServiceType=ModelServiceType.PER_MAP)
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey="")
@VisualizationAllowedValueRange(minValue=-100,maxValue=0)
public class SpectrumChannelPowerHeatmapType extends BaseHeatmapType {
    public static final String LOCALIZATION_KEY = "SpectrumChannelPowerHeatmapType.Name";
    /**
     * NAME and UNTRANSLATED_NAME are both resolved from LOCALIZATION_KEY once, at class load.
     */
    public static final String NAME = Messages.getString(LOCALIZATION_KEY);
    public static final String UNTRANSLATED_NAME = Messages.getUntranslatedString(LOCALIZATION_KEY);
    /**
     * The absolute span from -90 to -30 is 60, which is 12 steps of GRANULARITY.
     */
    private static final double ABSOLUTE_RANGE_MIN = -90;
    private static final double ABSOLUTE_RANGE_MAX = -30;
    private static final double CUTOUT_RANGE_MIN = -80;
    /**
     * NaN stays NaN through the (float) cast below, so the RANGE_CUTOUT_MAX default is NaN rather
     * than a number inside the validator's -100..0.
     */
    private static final double CUTOUT_RANGE_MAX = Double.NaN;
    private static final double GRANULARITY = 5;

    public SpectrumChannelPowerHeatmapType(HeatmapInputProvider inputProvider,
            VisualizationUpdaterConfiguration updaterConfiguration) {
        super(NAME, UNTRANSLATED_NAME, createLevels(), "spectrumChannelPower", inputProvider,
                updaterConfiguration);
    }

    @Override
    public boolean canCreate(VisualizationAbility ability, VisualizationProblemReporter problemReporter) {
        // If the base ability check fails, the method returns false without touching the reporter,
        // so any problems already reported stay in place.
        if (ability.canCreate()) {
            if (!ability.hasSpectrumDataInPrimarySurveys()) {
                problemReporter.reportProblem("noSpectrumDataAvailable");
                return false;
            }
            // Problems are cleared only on success, so a "noSpectrumDataAvailable" report from an
            // earlier call is removed once spectrum data is present.
            problemReporter.clearProblems();
            return true;
        }
        return false;
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Each default here repeats a constant that createLevels uses, so changing a constant
        // changes both the initial levels and the option defaults. RANGE_MIN and RANGE_MAX start
        // at the absolute bounds, and spacing is validated to 1..1000 instead of -100..0.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
            .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN, new FloatTypeValue((float)CUTOUT_RANGE_MIN), FloatValidator.create(-100.0F, 0.0F))
            .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN, new FloatTypeValue((float)ABSOLUTE_RANGE_MIN), FloatValidator.create(-100.0F, 0.0F))
            .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX, new FloatTypeValue((float)CUTOUT_RANGE_MAX), FloatValidator.create(-100.0F, 0.0F))
            .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX, new FloatTypeValue((float)ABSOLUTE_RANGE_MAX), FloatValidator.create(-100.0F, 0.0F))
            .add(ApplicationVisualizationVariables.RANGE_MIN, new FloatTypeValue((float)ABSOLUTE_RANGE_MIN), FloatValidator.create(-100.0F, 0.0F))
            .add(ApplicationVisualizationVariables.RANGE_MAX, new FloatTypeValue((float)ABSOLUTE_RANGE_MAX), FloatValidator.create(-100.0F, 0.0F))
            .add(ApplicationVisualizationVariables.RANGE_OPEN, RangeOpenEnumType.OPEN_END)
            .add(ApplicationVisualizationVariables.RANGE_SPACING, new FloatTypeValue((float)GRANULARITY), FloatValidator.create(1.0F, 1000.0F))
            .add(ApplicationVisualizationVariables.RANGE_COLORS, RangeColorType.GREEN_RED);
    }

    @Override
    public UnitFormat getUnitFormatFor(LevelAreaList levelAreaList) {
        // The channel comes from the current configuration, so calling this again after the
        // channel setting changes yields a format for the new channel.
        ValueAtChannelTypeValue channel = getConfiguration(VisualizationVariables.CHANNEL_POWER_AT_CHANNEL);
        return new SpectrumChannelPowerUnitFormat(levelAreaList, channel);
    }

    private static Levels createLevels() {
        // Argument order is absolute min, absolute max, cutout min, cutout max, then spacing and a
        // flag.
        RangeLimits limits = new RangeLimits(ABSOLUTE_RANGE_MIN,
                                        ABSOLUTE_RANGE_MAX,
                                        CUTOUT_RANGE_MIN,
                                        CUTOUT_RANGE_MAX,
                                        GRANULARITY, true);
        // Uses the no-argument unit format because no LevelAreaList or channel is available while
        // the constructor runs.
        return new DefaultLevels(limits, ColorRange.GREEN_RED, new SpectrumChannelPowerUnitFormat());
    }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("SpectrumChannelPowerHeatmapType.Tooltip");
    }

    @Override
    public String getReportDescription() {
        // Returns an empty string, so reports carry no description text for this type.
        return "";
    }

    @Override
    public String getPersistentName() {
        // Fixed identifier, separate from the localised NAME and from the "spectrumChannelPower"
        // key.
        return "SpectrumChannelPower";
    }

}
