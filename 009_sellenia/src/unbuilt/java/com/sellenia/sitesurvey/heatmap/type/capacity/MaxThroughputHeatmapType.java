/*
 * Shows the "maxThroughput" visualization, extending BaseHeatmapType directly rather than the
 * capacity base, with values labelled in Mbit/s. Levels start empty; getLevelsFor builds them from
 * the visualization's ranges on each call, taking colours from the RED_GREEN range and labels from
 * a throughput unit format. Options add a selected adapter with a validator built from the input
 * provider, plus noise type and target radios. Contours are off by default.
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

import java.text.MessageFormat;
import java.util.Arrays;

@CapacityVisualization
@NetworkCapacitySettingDependent
@PositioningSystemRequirement( modelServiceType = ModelServiceType.PER_MAP )
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey = "")
public class MaxThroughputHeatmapType extends BaseHeatmapType {

    public static final String LOCALIZATION_KEY = "MaxThroughputHeatmapType.Name";
    public static final String NAME = Messages.getString(LOCALIZATION_KEY);
    public static final String UNTRANSLATED_NAME = Messages.getUntranslatedString(LOCALIZATION_KEY);

    public MaxThroughputHeatmapType( HeatmapInputProvider heatmapInputProvider,
            VisualizationUpdaterConfiguration visualizationUpdaterConfiguration ) {
        // Levels start empty; real levels are built only by getLevelsFor once the visualization
        // has ranges.
        super( NAME, UNTRANSLATED_NAME, DefaultLevels.EMPTY, "maxThroughput", heatmapInputProvider, visualizationUpdaterConfiguration );
    }
    
    @Override    
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // A new adapter validator is built from the input provider each time the options are
        // requested.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
        .add(ApplicationVisualizationVariables.SELECTED_ADAPTER, new SelectedWlanAdapterType.Validator(getHeatmapInputProvider()))
        .add(ApplicationVisualizationVariables.NOISE_TYPE)
        .add(ApplicationVisualizationVariables.TARGET_RADIOS);
    }

    @Override
    public UnitFormat getUnitFormatFor(LevelAreaList levelAreas) {
        // The unit label is the localized Mbit/s string; a new format is created on each call for
        // the given level areas.
        return new ThroughputUnitFormat(Messages.getString("DefaultUnitFormat.MbitsPerSec"), levelAreas, getHeatmapInputProvider().getRadioIdManager());
    }
    
    @Override
    public Levels getLevelsFor(LevelAreaList levelAreaList) {
        // When there are no ranges, or an empty array, the empty levels are returned.
        final Range[] ranges = visualization.getRanges();
        if (ranges != null && ranges.length != 0) {
            final ColorRange colorRange;
            // With a single range there is nothing to divide, so only the last colour of RED_GREEN
            // is used; for example, a range of 10 colours gives index 9.
            if (ranges.length == 1) {
                colorRange = ColorRange.create(ColorRange.RED_GREEN.getColor(ColorRange.RED_GREEN.getSize() - 1));
            } else {
                // With two or more ranges, RED_GREEN is divided into one colour per range, and the
                // array is wrapped as a list.
                colorRange = ColorRange.createFromList(Arrays.asList(ColorRange.RED_GREEN.divideBetweenRanges(ranges)));
            }
            // Built through getUnitFormatFor, so the levels use the same Mbit/s format that method
            // returns.
            final UnitFormat unitFormat = getUnitFormatFor(levelAreaList);
            // The limits are taken directly from the ranges, and each level keeps a constant size.
            return DefaultLevels.createWithConstantLevelSize(FreeLimits.fromRanges(ranges), colorRange, unitFormat, false);
        }        
        return DefaultLevels.EMPTY;
    }

    @Override
    public String getHTMLDescription() {
        // The main body text is placed into the tooltip pattern as its first argument.
        return MessageFormat.format(Messages.getString("MaxThroughputHeatmapType.ToolTipText"), Messages.getString("MaxThroughputHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        // Uses the same body text as the tooltip, without the tooltip pattern.
        return Messages.getString("MaxThroughputHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        // Stays the same in every locale, unlike NAME.
        return "MaxThroughput";
    }

    @Override
    public boolean isContoursEnabledByDefault() {
        // Contours start disabled for this type.
        return false;
    }

    @Override
    public boolean isRelevantAPsDefinedForGivenSlot() {
        return true;
    }

}
