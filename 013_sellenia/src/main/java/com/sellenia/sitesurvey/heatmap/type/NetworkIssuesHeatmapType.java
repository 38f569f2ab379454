/*
 * Describes a heatmap whose classes are requirement fail reasons, each with a fixed colour from a
 * static map. The constructor starts with empty levels. getLevelsFor rebuilds them from the fail
 * reasons found in the current visualization ranges, decoding each range's lower bound as a fail
 * reason number and dropping numbers that fromNumber does not recognise. The static createLevels
 * instead derives the level set from a list of requirement criteria, keeping only reasons flagged
 * as network issues. Both paths colour levels from FAIL_REASON_COLORS through
 * LevelsUtil.levelsForEnumeration.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.NetworkCapacitySettingDependent;
import com.sellenia.sitesurvey.heatmap.annotation.NetworkRequirementDependent;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationStatisticsDefaultChartTypePie;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationStatisticsShowClassOtherInChart;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType.Validator;
import com.sellenia.sitesurvey.heatmap.unitformat.NetworkIssuesUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.visualization.FailReason;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.accesspoint.ColorPalette;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@NetworkCapacitySettingDependent
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP, fastInitAllowed = true)
@NetworkRequirementDependent
@VisualizationStatisticsDefaultChartTypePie
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey="NetworkIssuesOther")
public class NetworkIssuesHeatmapType extends RequirementBasedHeatmapType {
    
    /**
     * Declared before NAME, so it is already filled while the rest of the static state
     * initialises. It holds ten entries, each with alpha argument 180.
     */
    public static final Map<FailReason, Color> FAIL_REASON_COLORS = createColors();
    
    private static Map<FailReason, Color> createColors() {
        Map<FailReason, Color> result = new HashMap<>();
        result.put(FailReason.SIGNAL_STRENGTH, ColorPalette.withAlpha(Color.RED, 180));
        result.put(FailReason.SECONDARY_SIGNAL_STRENGTH, ColorPalette.withAlpha(Color.ORANGE, 180));
        result.put(FailReason.TERTIARY_SIGNAL_STRENGTH, ColorPalette.withAlpha(Color.YELLOW, 180));
        result.put(FailReason.NUMBER_OF_ACCESSPOINTS, ColorPalette.withAlpha(Color.PINK, 180));
        result.put(FailReason.INTERFERENCE, ColorPalette.withAlpha(Color.GREEN, 180));
        result.put(FailReason.DATA_RATE, ColorPalette.withAlpha(Color.CYAN, 180));
        result.put(FailReason.SIGNAL_TO_NOISE_RATIO, ColorPalette.withAlpha(Color.BLUE, 180));
        result.put(FailReason.RTT, ColorPalette.withAlpha(Color.GRAY, 180));
        result.put(FailReason.PACKET_LOSS, ColorPalette.withAlpha(Color.BLACK, 180));
        result.put(FailReason.CHANNEL_OVERLAP, ColorPalette.withAlpha(Color.MAGENTA, 180));
        return result;
    }

    public static final String NAME = Messages.getString("ConstantLevelsHeatmapType.NetworkIssuesHeatmapTypeName"); //$NON-NLS-1$

    
    public NetworkIssuesHeatmapType(HeatmapInputProvider heatmapInputProvider,
            VisualizationUpdaterConfiguration configuration) {
        // Starts with DefaultLevels.EMPTY, because the set of fail reasons is known only from the
        // criteria or from the visualization ranges. The usable levels come from getLevelsFor or
        // createLevels.
        super(NAME, DefaultLevels.EMPTY, "failReason", heatmapInputProvider, configuration); //$NON-NLS-1$
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT)
                .add(ApplicationVisualizationVariables.NOISE_TYPE)
                .add(ApplicationVisualizationVariables.SELECTED_ADAPTER, new Validator(getHeatmapInputProvider()))
                .add(ApplicationVisualizationVariables.TARGET_RADIOS);
    }

    /**
     * Returns true even though getLevelsFor derives the level list from the current ranges.
     */
    @Override
    public boolean hasStaticLevels() {
        return true;
    }
    
    /**
     * Keeps criteria order and adds a reason once per criterion, so two criteria with the same
     * reason both contribute it. getFailReason must not return null here, because
     * isIncludeAsNetworkIssue is called on its result directly. An empty or fully filtered list is
     * still passed to levelsForEnumeration; getLevelsFor returns EMPTY in that case instead.
     */
    public static Levels createLevels(List<RequirementCriterion<?>> criteria) {
        List<FailReason> failReasons = new ArrayList<>();
        for (RequirementCriterion<?> criterion : criteria) {
            FailReason failReason = criterion.getMeasurementListFunction().getFailReason();
            if (failReason.isIncludeAsNetworkIssue()) {
                failReasons.add(failReason);
            }
        }
        return LevelsUtil.levelsForEnumeration(failReasons, FailReason.class, FAIL_REASON_COLORS,
                new NetworkIssuesUnitFormat());
    }

    @Override
    protected Levels getLevelsFor(LevelAreaList levelAreaList) {
        // The level list reflects whatever ranges the visualization currently holds, so it can
        // differ from one call to the next.
        List<FailReason> failReasons = getUsedFailReasons();
        // When no range decodes to a known fail reason, the shared EMPTY levels are returned
        // rather than an enumeration with no members.
        if (!failReasons.isEmpty()) {
            return LevelsUtil.levelsForEnumeration(failReasons, FailReason.class, FAIL_REASON_COLORS,
                    new NetworkIssuesUnitFormat(levelAreaList, getHeatmapInputProvider().getRadioIdManager()));
        }
        return DefaultLevels.EMPTY;
    }

    private List<FailReason> getUsedFailReasons() {
        // Each range's lower bound is cast to int, which truncates: a bound of 3.0 or 3.7 both
        // become fromNumber(3). Results of fromNumber that are null are removed, and the remaining
        // reasons keep the order of the ranges.
        return Arrays.asList(visualization.getRanges()).stream()
                .map(r -> FailReason.fromNumber((int) r.getLowerBound()))
                .filter(f -> f != null)
                .collect(Collectors.toList());
    }

    @Override
    public String getHTMLDescription() {
        // The description body fills {0} of the tooltip pattern.
        return MessageFormat.format(Messages.getString("NetworkIssuesHeatmapType.ToolTipText"), //$NON-NLS-1$
                Messages.getString("NetworkIssuesHeatmapType.MainDescriptionBody")); //$NON-NLS-1$
    }

    @Override
    public String getReportDescription() {
        // Returns only the body text, without the tooltip pattern.
        return Messages.getString("NetworkIssuesHeatmapType.MainDescriptionBody"); //$NON-NLS-1$
    }

    @Override
    public String getPersistentName() {
        // A fixed, non-localized key that stays the same in every language.
        return "NetworkIssues"; //$NON-NLS-1$
    }
}
