/*
 * Describes a heatmap of spectrum utilization on a fixed 0 to 100 scale with a step of 10. Unlike
 * channel power, its levels are a single static instance shared by every object of this type. It
 * offers no visualization options beyond the base variables. It is available only when the primary
 * surveys hold spectrum data, and its unit format follows the configured utilization-at-channel
 * setting.
 */
package com.sellenia.sitesurvey.heatmap.type.spectrum;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.VisualizationProblemReporter;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationStatisticsShowClassOtherInChart;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.limits.FreeLimits;
import com.sellenia.sitesurvey.heatmap.limits.Limits;
import com.sellenia.sitesurvey.heatmap.type.BaseHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.VisualizationAbility;
import com.sellenia.sitesurvey.heatmap.unitformat.SpectrumUtilizationUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.ValueAtChannelType.ValueAtChannelTypeValue;

@PositioningSystemRequirement(modelServiceType= ModelServiceType.PER_MAP, fastInitAllowed=true)
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey="")
public class SpectrumUtilizationHeatmapType extends BaseHeatmapType {

    public static final String NAME = Messages.getString("SpectrumUtilizationHeatmapType.Name");

    /**
     * Must stay declared before FIXED_LEVELS_DEFAULT: static fields initialize in textual order,
     * so swapping them would build the levels from a null limits object.
     */
    private static final Limits FIXED_LIMITS = FreeLimits.createLimitsWithinInterval(0, 100, 10);
    /**
     * Public and static, so every constructor call hands the same Levels object to super, and
     * other classes can reach it.
     */
    public static final Levels FIXED_LEVELS_DEFAULT = new DefaultLevels(FIXED_LIMITS, ColorRange.GREEN_RED, new SpectrumUtilizationUnitFormat());

    public SpectrumUtilizationHeatmapType(HeatmapInputProvider modelProvider, VisualizationUpdaterConfiguration calculationConfiguration) {
        super(NAME, FIXED_LEVELS_DEFAULT, "spectrumUtilization", modelProvider, calculationConfiguration);
    }

    @Override
    public boolean canCreate(VisualizationAbility ability, VisualizationProblemReporter problemReporter) {
        // Returns false without a message when the ability refuses, neither reporting nor clearing
        // problems.
        if (!ability.canCreate()) {
            return false;
        }
        if (!ability.hasSpectrumDataInPrimarySurveys()) {
            problemReporter.reportProblem("noSpectrumDataAvailable");
            return false;
        }
        // Problems are cleared only on the success path.
        problemReporter.clearProblems();
        return true;
    }

    @Override
    public UnitFormat getUnitFormatFor(LevelAreaList levelAreaList) {
        // Reads the utilization-at-channel setting at call time and passes it, together with the
        // level areas, to the unit format.
        final ValueAtChannelTypeValue typeValue = getConfiguration(VisualizationVariables.UTILIZATION_AT_CHANNEL);
        return new SpectrumUtilizationUnitFormat(levelAreaList, typeValue);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // No range options are added here, so only the base visualization variables are offered.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables());
    }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("SpectrumUtilizationHeatmapType.Tooltip");
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("SpectrumUtilizationHeatmapType.ReportDescription");
    }

    @Override
    public String getPersistentName() {
        // Fixed literal, independent of the localized NAME.
        return "SpectrumUtilization";
    }
}
