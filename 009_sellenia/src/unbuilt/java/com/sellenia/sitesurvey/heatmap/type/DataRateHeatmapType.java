/*
 * Defines the data-rate heatmap type. It offers the selected WLAN adapter, the noise type and the
 * target radios as options on top of the base visualization variables. It builds colored levels
 * from the ranges of the current visualization. Values are formatted with a data-rate unit format
 * tied to the input provider's radio ID manager and scanning-unit UUID provider. It starts with
 * empty levels, keeps contours off by default, and describes MCS, stream count and transmit power
 * as sorted-histogram statistics columns.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.NetworkCapacitySettingDependent;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationStatisticsShowClassOtherInChart;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.limits.FreeLimits;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType;
import com.sellenia.sitesurvey.heatmap.unitformat.DataRateUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.support.StatisticsViewInfo;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.detailed.stats.DefaultGenericVisualizationStatisticsInfo;
import com.sellenia.visualization.detailed.stats.GenericVisualizationStatisticsInfo;
import com.sellenia.visualization.detailed.stats.GenericVisualizationStatisticsInfo.ViewType;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.google.common.collect.ImmutableMap;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

@NetworkCapacitySettingDependent
@PositioningSystemRequirement(modelServiceType=ModelServiceType.PER_MAP)
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey = "")
public class DataRateHeatmapType extends BaseHeatmapType {

	/**
	 * One key serves both the translated display name and the untranslated name below.
	 */
	public static final String LOCALIZATION_KEY = "DataRateHeatmapType.Name";

	public static final String NAME = Messages.getString(LOCALIZATION_KEY);
	public static final String UNTRANSLATED_NAME = Messages.getUntranslatedString(LOCALIZATION_KEY);

    public DataRateHeatmapType(HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration updaterConfiguration) {
        // Starts with empty levels, and getLevelsFor builds real ones only once ranges exist.
        // "DataRate" is the same literal that getPersistentName returns.
        super(NAME, UNTRANSLATED_NAME, DefaultLevels.EMPTY, "DataRate", heatmapInputProvider, updaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Only the adapter option gets a validator, built from the input provider; noise type and
        // target radios are added without one.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
        		.add(ApplicationVisualizationVariables.SELECTED_ADAPTER, new SelectedWlanAdapterType.Validator(getHeatmapInputProvider()))
        		.add(ApplicationVisualizationVariables.NOISE_TYPE)
        		.add(ApplicationVisualizationVariables.TARGET_RADIOS);
    }

    @Override
    protected Levels getLevelsFor(LevelAreaList result) {
        // Ranges come from the inherited visualization field, not from result; result only feeds
        // the unit format.
        Range[] ranges = visualization.getRanges();
        // With no ranges there is nothing to color, so empty levels are returned and no unit
        // format is built.
        if (ranges == null || ranges.length == 0) {
        	return DefaultLevels.EMPTY;
        }

        final ColorRange colorRange;
        // A single range takes the last color of RED_GREEN alone instead of a spread of colors.
        if (ranges.length == 1) {
            colorRange = ColorRange.create(ColorRange.RED_GREEN.getColor(ColorRange.RED_GREEN.getSize()-1));
        } else {
            // With two or more ranges, divideBetweenRanges spreads RED_GREEN over them and the
            // returned array becomes the color list.
            colorRange = ColorRange.createFromList(
                    Arrays.asList(ColorRange.RED_GREEN.divideBetweenRanges(ranges)));
        }
        final UnitFormat unitFormat = getUnitFormatFor(result);
        // Limits and colors are both derived from the same ranges array.
        return new DefaultLevels(FreeLimits.fromRanges(ranges), colorRange, unitFormat, false);
    }

    @Override
    protected UnitFormat getUnitFormatFor(final LevelAreaList result) {
        // A new format is built on each call; getWifiIdData returning null here would throw a
        // NullPointerException.
        return new DataRateUnitFormat(result, getHeatmapInputProvider().getRadioIdManager(),
                getHeatmapInputProvider().getWifiIdData().getScanningUnitUUIDProvider());
    }

    @Override
    public String getHTMLDescription() {
        // The localized tooltip text is a MessageFormat pattern whose argument is the main
        // description body; getReportDescription returns that body on its own.
        String tooltipFormat = Messages.getString("DataRateHeatmapType.ToolTipText"); //$NON-NLS-1$
        return MessageFormat.format(tooltipFormat, Messages.getString("DataRateHeatmapType.MainDescriptionBody")); //$NON-NLS-1$
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("DataRateHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        return "DataRate";
    }
	
    @Override
    public Levels getInitialLevels() {
    	// Initial levels are the default levels, not whatever levels are currently set.
    	return getDefaultLevels();
    }
    
	@Override
	public boolean isContoursEnabledByDefault() {
		return false;
	}
	
	@Override
	public Optional<GenericVisualizationStatisticsInfo> getGenericVisualizationStatisticsInfo() {
		// Column order for the statistics; each name here is also a key in columnViewInfos.
		List<String> valueColumnNames = Arrays.asList(
                "MCS",
                "nSS",
                "TXPowerDBm"
        );
		
		// Every column is shown as a sorted histogram with a "Share (%)" label. ImmutableMap.of
		// rejects duplicate keys and null values.
		Map<String, StatisticsViewInfo> columnViewInfos = ImmutableMap.of(
				"MCS", new StatisticsViewInfo(ViewType.SORTED_HISTOGRAM, "MCS", "MCS", "Share (%)"),
		        "nSS", new StatisticsViewInfo(ViewType.SORTED_HISTOGRAM, "Streams", "Count", "Share (%)"),
		        "TXPowerDBm", new StatisticsViewInfo(ViewType.SORTED_HISTOGRAM, "TX Power", "TX Power (dBm)", "Share (%)")
		);
		
        // ofNullable wraps a freshly constructed object, so the Optional is never empty.
        return Optional.ofNullable(new DefaultGenericVisualizationStatisticsInfo(valueColumnNames, columnViewInfos));
	}

	@Override
	public boolean isRelevantAPsDefinedForGivenSlot() {
		// Overrides the interface default of false.
		return true;
	}
}
