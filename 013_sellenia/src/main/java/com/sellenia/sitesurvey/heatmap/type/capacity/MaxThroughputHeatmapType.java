/*
 * Shows maximum throughput per area in megabits per second on a red-to-green colour scale, using
 * one fixed visualization name for every instance. The constructor starts with empty levels.
 * getLevelsFor later turns the visualization's current ranges into free limits, spreads colours
 * across them, and labels them through getUnitFormatFor. The option set adds a WLAN adapter choice
 * checked against the input provider, and contour lines start switched off.
 */
package com.sellenia.sitesurvey.heatmap.type.capacity;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.CapacityVisualization;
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
import com.sellenia.sitesurvey.heatmap.type.BaseHeatmapType;
import com.sellenia.sitesurvey.heatmap.unitformat.ThroughputUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

@CapacityVisualization
@NetworkCapacitySettingDependent
@PositioningSystemRequirement(
	modelServiceType = ModelServiceType.PER_MAP,
	fastInitAllowed = true
)
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey = "")
public class MaxThroughputHeatmapType extends BaseHeatmapType {

    public static final String NAME = Messages.getString("MaxThroughputHeatmapType.Name");

    public MaxThroughputHeatmapType(HeatmapInputProvider inputProvicer,
            VisualizationUpdaterConfiguration configuration) {
        // The visualization name is fixed, so unlike the other capacity types no mode selects a
        // variant here.
        super(NAME, DefaultLevels.EMPTY, "maxThroughput", inputProvicer, configuration);
    }


    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // The adapter option gets a validator built on the input provider, so a selection is
        // checked against what that provider offers.
        SupportedVisualizationOptions result = new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.SELECTED_ADAPTER, new SelectedWlanAdapterType.Validator(
                        getHeatmapInputProvider()
                ))
                .add(ApplicationVisualizationVariables.NOISE_TYPE)
                .add(ApplicationVisualizationVariables.TARGET_RADIOS);

        return result;
    }

    @Override
    public UnitFormat getUnitFormatFor(LevelAreaList list) {
        // The unit label comes from the message bundle, and the radio id manager lets the format
        // resolve radios in the level area list.
        return new ThroughputUnitFormat(Messages.getString("DefaultUnitFormat.MbitsPerSec"), list, getHeatmapInputProvider().getRadioIdManager());
    }

    @Override
    public Levels getLevelsFor(LevelAreaList list) {
        Range[] ranges = visualization.getRanges();
        // No ranges means nothing has been computed yet, so empty levels are returned before any
        // colour work.
        if (ranges == null || ranges.length == 0) {
            return DefaultLevels.EMPTY;
        }
        ColorRange colorRange;
        // A single range has no span to divide colours over, so it gets the last colour of
        // RED_GREEN; for a scale of size 10 that is index 9.
        if (ranges.length == 1) {
            int redGreenSize = ColorRange.RED_GREEN.getSize();
            Color c = ColorRange.RED_GREEN.getColor(redGreenSize - 1);
            colorRange = ColorRange.create(c);
        } else {
            // With two or more ranges, RED_GREEN is divided across them and the resulting colours
            // become the range used for the levels.
            List<Color> bounds = Arrays.asList(ColorRange.RED_GREEN.divideBetweenRanges(ranges));
            colorRange = ColorRange.createFromList(bounds);
        }
        UnitFormat unitFormat = getUnitFormatFor(list);

        // Limits are taken straight from the ranges, so level boundaries follow the computed
        // values and not fixed steps.
        return DefaultLevels.createWithConstantLevelSize(
                FreeLimits.fromRanges(ranges),
                colorRange,
                unitFormat,
                false
        );
    }


    @Override
    public String getHTMLDescription() {
        String message = Messages.getString("MaxThroughputHeatmapType.MainDescriptionBody");
        // The description body fills the first argument of the localized tooltip pattern.
        return MessageFormat.format(Messages.getString("MaxThroughputHeatmapType.ToolTipText"), message);
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("MaxThroughputHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        return "MaxThroughput";
    }


    @Override
    public boolean isContoursEnabledByDefault() {
        // Contours stay off until the user turns them on.
        return false;
    }

}
