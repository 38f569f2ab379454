/*
 * Colors each area by which network requirement it fails, not by a measured value. Level bands are
 * built from FailReason values in two ways. The static createLevels takes them from requirement
 * criteria, and getLevelsFor reads them back from the lower bounds of the visualization's ranges.
 * Both routes pass the reasons, the shared FAIL_REASON_COLORS table and a NetworkIssuesUnitFormat
 * to LevelsUtil.levelsForEnumeration.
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
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType;
import com.sellenia.sitesurvey.heatmap.unitformat.NetworkIssuesUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.visualization.FailReason;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.support.HsbColorConverter;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@NetworkCapacitySettingDependent
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP)
@NetworkRequirementDependent
@VisualizationStatisticsDefaultChartTypePie
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey = "NetworkIssuesOther")
public class NetworkIssuesHeatmapType extends RequirementBasedHeatmapType {
	
	/**
	 * Shared by both level builders, so a FailReason gets the same color whichever way its levels
	 * were made; a reason with no entry has no color here.
	 */
	public static final Map<FailReason, Color> FAIL_REASON_COLORS = createColors();
	
	/**
	 * Gives ten fail reasons a distinct base color each, all with the same alpha of 180.
	 */
	private static Map<FailReason, Color> createColors() {
		Map<FailReason, Color> map = new HashMap<FailReason, Color>();
		map.put(FailReason.SIGNAL_STRENGTH, HsbColorConverter.withAlpha(Color.RED, 180));
		map.put(FailReason.SECONDARY_SIGNAL_STRENGTH, HsbColorConverter.withAlpha(Color.ORANGE, 180));
		map.put(FailReason.TERTIARY_SIGNAL_STRENGTH, HsbColorConverter.withAlpha(Color.YELLOW, 180));
		map.put(FailReason.NUMBER_OF_ACCESSPOINTS, HsbColorConverter.withAlpha(Color.PINK, 180));
		map.put(FailReason.INTERFERENCE, HsbColorConverter.withAlpha(Color.GREEN, 180));
		map.put(FailReason.DATA_RATE, HsbColorConverter.withAlpha(Color.CYAN, 180));
		map.put(FailReason.SIGNAL_TO_NOISE_RATIO, HsbColorConverter.withAlpha(Color.BLUE, 180));
		map.put(FailReason.RTT, HsbColorConverter.withAlpha(Color.GRAY, 180));
		map.put(FailReason.PACKET_LOSS, HsbColorConverter.withAlpha(Color.BLACK, 180));
		map.put(FailReason.CHANNEL_OVERLAP, HsbColorConverter.withAlpha(Color.MAGENTA, 180));
		return map;
	}

	/**
	 * NAME resolves this key through the localized lookup and UNTRANSLATED_NAME through the
	 * untranslated one, both at class load.
	 */
	public static final String LOCALIZATION_KEY = "ConstantLevelsHeatmapType.NetworkIssuesHeatmapTypeName"; //$NON-NLS-1$

	public static final String NAME = Messages.getString(LOCALIZATION_KEY);
	public static final String UNTRANSLATED_NAME = Messages.getUntranslatedString(LOCALIZATION_KEY); 

	
    public NetworkIssuesHeatmapType(HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration configuration) {
		// Starts from DefaultLevels.EMPTY; the real bands come later from getLevelsFor.
		super(NAME, UNTRANSLATED_NAME, DefaultLevels.EMPTY, "failReason", heatmapInputProvider, configuration);
	}

	@Override
	public SupportedVisualizationOptions getSupportedVisualizationOptions() {
		return new SupportedVisualizationOptionsSet(getVisualizationVariables())
				.add(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT)
				.add(ApplicationVisualizationVariables.NOISE_TYPE)
				.add(ApplicationVisualizationVariables.SELECTED_ADAPTER, new SelectedWlanAdapterType.Validator(getHeatmapInputProvider()))
				.add(ApplicationVisualizationVariables.TARGET_RADIOS)
				;
	}

	/**
	 * Reports true even though the constructor passes empty levels;
	 * getSupportedVisualizationOptions above offers none of the RANGE_* options.
	 */
	@Override
	public boolean hasStaticLevels() {
		return true;
	}

    /**
     * Needs no instance. Each criterion's measurement function yields one FailReason, and only
     * those flagged isIncludeAsNetworkIssue are kept, in input order. Repeats are not removed. An
     * empty requirement list still goes to levelsForEnumeration, whereas getLevelsFor falls back
     * to DefaultLevels.EMPTY.
     */
    public static Levels createLevels(List<RequirementCriterion<?>> requirements) {
    	List<FailReason> reasons = new ArrayList<FailReason>();
    	for (RequirementCriterion<?> requirementCriterion : requirements) {
			FailReason failReason = requirementCriterion.getMeasurementListFunction().getFailReason();
			if (failReason.isIncludeAsNetworkIssue()) {
				reasons.add(failReason);
			}
		}
		return LevelsUtil.levelsForEnumeration(reasons, FailReason.class, FAIL_REASON_COLORS, new NetworkIssuesUnitFormat());
	}
	
	@Override
	protected Levels getLevelsFor(LevelAreaList areaList) {
		// Unlike createLevels, this hands the area list and the radio ID manager to the unit
		// format.
		List<FailReason> reasons = getUsedFailReasons();
		if (!reasons.isEmpty()) {
			return LevelsUtil.levelsForEnumeration(reasons, FailReason.class, FAIL_REASON_COLORS, new NetworkIssuesUnitFormat(areaList, getHeatmapInputProvider().getRadioIdManager()));
		}
		else {
			return DefaultLevels.EMPTY;
		}
	}

	/**
	 * Each range's lower bound is truncated to int, so 3.0 and 3.9 both become 3, and is then
	 * looked up with fromNumber. Bounds that match no reason come back null and are dropped, so
	 * the result may be shorter than the range array.
	 */
	private List<FailReason> getUsedFailReasons() {
		return Arrays.asList(visualization.getRanges()).stream()
				.map(x -> FailReason.fromNumber((int) x.getLowerBound()))
				.filter(x -> x != null)
				.collect(Collectors.toList());
	}
	
	@Override
	public String getHTMLDescription() {
		// The tooltip text is the MessageFormat pattern, and the description body fills its
		// argument 0.
		return MessageFormat.format(Messages.getString("NetworkIssuesHeatmapType.ToolTipText"), //$NON-NLS-1$
				Messages.getString("NetworkIssuesHeatmapType.MainDescriptionBody")); //$NON-NLS-1$
	}

	@Override
	public String getReportDescription() {
		return Messages.getString("NetworkIssuesHeatmapType.MainDescriptionBody"); //$NON-NLS-1$
	}

	/**
	 * Fixed identifier that, unlike NAME, does not change with the locale.
	 */
	@Override
	public String getPersistentName() {
		return "NetworkIssues";
	}	
}
