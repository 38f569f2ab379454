/*
 * Maps spectrum utilisation onto fixed green-to-red levels covering 0 to 100. The levels are built
 * once in static fields and the same object is passed to every instance's base constructor.
 * canCreate uses the same checks as the channel power type: it returns false if the base ability
 * check fails, reports "noSpectrumDataAvailable" and returns false when primary surveys lack
 * spectrum data, and otherwise clears problems. Unlike channel power, only the base visualisation
 * variables are offered, with no editable range options.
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

@PositioningSystemRequirement(modelServiceType=ModelServiceType.PER_MAP)
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey="")
public class SpectrumUtilizationHeatmapType extends BaseHeatmapType {
    public static final String LOCALIZATION_KEY = "SpectrumUtilizationHeatmapType.Name";
    public static final String NAME = Messages.getString(LOCALIZATION_KEY);
    public static final String UNTRANSLATED_NAME = Messages.getUntranslatedString(LOCALIZATION_KEY);
    /**
     * This must stay above FIXED_LEVELS_DEFAULT because static fields initialise in textual order.
     * If the two were swapped, DefaultLevels would receive a null Limits.
     */
    private static final Limits FIXED_LIMITS = FreeLimits.createLimitsWithinInterval(0.0, 100.0, 10);
    /**
     * Public and shared, so every instance and any outside reader use the same Levels object.
     */
    public static final Levels FIXED_LEVELS_DEFAULT = new DefaultLevels(FIXED_LIMITS, ColorRange.GREEN_RED, new SpectrumUtilizationUnitFormat());

    public SpectrumUtilizationHeatmapType(HeatmapInputProvider inputProvider,
                                          VisualizationUpdaterConfiguration updaterConfiguration) {
        super(NAME, UNTRANSLATED_NAME, FIXED_LEVELS_DEFAULT, "spectrumUtilization", inputProvider,
                updaterConfiguration);
    }

    @Override
    public boolean canCreate(VisualizationAbility ability, VisualizationProblemReporter problemReporter) {
        // Returning false from the base check leaves earlier problems reported; only the success
        // path clears them.
        if (ability.canCreate()) {
            if (!ability.hasSpectrumDataInPrimarySurveys()) {
                problemReporter.reportProblem("noSpectrumDataAvailable");
                return false;
            }
            problemReporter.clearProblems();
            return true;
        }
        return false;
    }

    @Override
    public UnitFormat getUnitFormatFor(LevelAreaList levelAreaList) {
        // The channel is read from UTILIZATION_AT_CHANNEL at call time, so the format follows the
        // current channel setting.
        ValueAtChannelTypeValue channel = getConfiguration(VisualizationVariables.UTILIZATION_AT_CHANNEL);
        return new SpectrumUtilizationUnitFormat(levelAreaList, channel);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // No range variables are added, so the 0..100 limits cannot be changed through options.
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
        // Fixed identifier, separate from the localised NAME and from the "spectrumUtilization"
        // key.
        return "SpectrumUtilization";
    }
}
