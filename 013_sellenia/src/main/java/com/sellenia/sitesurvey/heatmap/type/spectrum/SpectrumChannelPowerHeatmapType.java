/*
 * Describes a heatmap of spectrum channel power with values from -100 to 0. Five range constants
 * feed both the levels passed to the base class at construction and the defaults of the
 * user-adjustable range options. canCreate makes the type available only when the primary surveys
 * hold spectrum data, and reports a problem key when they do not. When the map is displayed,
 * getUnitFormatFor pairs the level areas with the configured channel-power-at-channel setting,
 * whereas the levels built at construction use a unit format without that setting.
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

@PositioningSystemRequirement(modelServiceType= ModelServiceType.PER_MAP, fastInitAllowed=true)
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey="")
@VisualizationAllowedValueRange(minValue=-100, maxValue=0)
public class SpectrumChannelPowerHeatmapType extends BaseHeatmapType {

    /**
     * Defaults for the absolute and cutout bounds; the same constants seed both createLevels and
     * the option defaults, so changing one changes both.
     */
    private static final double ABSOLUTE_RANGE_MIN = -90.0;
    private static final double ABSOLUTE_RANGE_MAX = -30.0;
    private static final double CUTOUT_RANGE_MIN = -80.0;
    /**
     * NaN leaves the cutout maximum without a numeric value; casting it to float keeps it NaN, and
     * every comparison with it is false, which decides the RANGE_MAX default below.
     */
    private static final double CUTOUT_RANGE_MAX = Double.NaN;

    /**
     * Step between levels, used as the RangeLimits granularity and as the RANGE_SPACING default.
     */
    private static final double GRANULARITY = 5.0;

    public static final String NAME = Messages.getString("SpectrumChannelPowerHeatmapType.Name");

    public SpectrumChannelPowerHeatmapType(HeatmapInputProvider modelProvider, VisualizationUpdaterConfiguration calculationConfiguration) {
        // createLevels is static because it runs as an argument to the super constructor, before
        // the instance exists.
        super(NAME, createLevels(), "spectrumChannelPower", modelProvider, calculationConfiguration);
    }

    @Override
    public boolean canCreate(final VisualizationAbility ability, final VisualizationProblemReporter problemReporter) {
        // When the ability itself refuses, the method returns false without reporting or clearing
        // any problem, leaving the reporter as it was.
        if (!ability.canCreate()) {
            return false;
        }
        if (!ability.hasSpectrumDataInPrimarySurveys()) {
            problemReporter.reportProblem("noSpectrumDataAvailable");
            return false;
        }
        // Success clears earlier problems, so a stale no-spectrum message does not remain once
        // data is present.
        problemReporter.clearProblems();
        return true;
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Each range option gets a float default from the constants and a validator; every range
        // validator accepts -100 to 0, matching the allowed value range annotation, while spacing
        // accepts 1 to 1000.
        final SupportedVisualizationOptions supportedOptions =
                new SupportedVisualizationOptionsSet(getVisualizationVariables())
                        .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MIN, new FloatTypeValue((float) CUTOUT_RANGE_MIN), FloatValidator.create(-100f, 0f))
                        .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MIN, new FloatTypeValue((float) ABSOLUTE_RANGE_MIN), FloatValidator.create(-100f, 0f))
                        .add(ApplicationVisualizationVariables.RANGE_CUTOUT_MAX, new FloatTypeValue((float) CUTOUT_RANGE_MAX), FloatValidator.create(-100f, 0f))
                        .add(ApplicationVisualizationVariables.RANGE_ABSOLUTE_MAX, new FloatTypeValue((float) ABSOLUTE_RANGE_MAX), FloatValidator.create(-100f, 0f))
                        .add(ApplicationVisualizationVariables.RANGE_MIN, new FloatTypeValue((float) ABSOLUTE_RANGE_MIN), FloatValidator.create(-100f, 0f))
                        .add(ApplicationVisualizationVariables.RANGE_MAX, new FloatTypeValue((float) CUTOUT_RANGE_MAX < ABSOLUTE_RANGE_MAX ? (float) CUTOUT_RANGE_MAX : (float) ABSOLUTE_RANGE_MAX), FloatValidator.create(-100f, 0f))
                        .add(ApplicationVisualizationVariables.RANGE_OPEN, RangeOpenEnumType.OPEN_END)
                        .add(ApplicationVisualizationVariables.RANGE_SPACING, new FloatTypeValue((float) GRANULARITY), FloatValidator.create(1f, 1000f))
                        .add(ApplicationVisualizationVariables.RANGE_COLORS, RangeColorType.GREEN_RED)
                ;
        return supportedOptions;
    }

    @Override
    public UnitFormat getUnitFormatFor(LevelAreaList levelAreaList) {
        // The configuration is read on every call, so the returned format follows the current
        // channel setting.
        final ValueAtChannelTypeValue typeValue = getConfiguration(VisualizationVariables.CHANNEL_POWER_AT_CHANNEL);
        return new SpectrumChannelPowerUnitFormat(levelAreaList, typeValue);
    }

    private static Levels createLevels() {
        // Passes the -90/-30 absolute bounds, the -80/NaN cutout bounds and the step of 5 into the
        // limits; the final flag is interpreted by RangeLimits.
        final RangeLimits limits = new RangeLimits(ABSOLUTE_RANGE_MIN, ABSOLUTE_RANGE_MAX, CUTOUT_RANGE_MIN, CUTOUT_RANGE_MAX, GRANULARITY, true);
        return new DefaultLevels(limits, ColorRange.GREEN_RED, new SpectrumChannelPowerUnitFormat());
    }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("SpectrumChannelPowerHeatmapType.Tooltip");
    }

    @Override
    public String getReportDescription() {
        // This type has no report description; callers get an empty string rather than a message.
        return "";
    }

    @Override
    public String getPersistentName() {
        // A fixed literal, unlike NAME, which comes from the message bundle and so can vary with
        // locale.
        return "SpectrumChannelPower";
    }
}
