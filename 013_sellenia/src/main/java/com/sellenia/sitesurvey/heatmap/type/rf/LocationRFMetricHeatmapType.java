/*
 * Draws a categorical heatmap whose levels are the LocationRFMetricState values, each shown in a
 * fixed translucent color. Levels are not derived from value ranges. The type starts with empty
 * levels and reports static levels. It then builds levels for each level area list from the enum
 * values, the color table and a unit format taken from that list's detailed info model and map.
 * Descriptions come from localized messages, and no options are added beyond the inherited ones.
 */
package com.sellenia.sitesurvey.heatmap.type.rf;

import com.sellenia.accesspoint.ColorPalette;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationAllowedValueRange;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationStatisticsShowClassOtherInChart;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.type.BaseHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.LevelsUtil;
import com.sellenia.sitesurvey.heatmap.unitformat.rf.LocationRFMetricUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.rf.LocationRFMetricState;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP, fastInitAllowed = true)
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey="")
@VisualizationAllowedValueRange(minValue=-100, maxValue=0)
public class LocationRFMetricHeatmapType extends BaseHeatmapType {

    /**
     * Initialized when the class loads, before any constructor runs; the static method it calls is
     * declared below.
     */
    private static final Map<LocationRFMetricState, Color> HEALTH_COLORS = createColorsForHealtState(); 
    public static final String NAME = "LocationRFMetric";

    /**
     * Maps four states to green, yellow, orange and red, each with alpha 180. A state missing from
     * this map has no color entry when the levels are built.
     */
    private static Map<LocationRFMetricState, Color> createColorsForHealtState() {
        Map<LocationRFMetricState, Color> map = new HashMap<>();
        map.put(LocationRFMetricState.GOOD, ColorPalette.withAlpha(Color.GREEN, 180));
        map.put(LocationRFMetricState.OPTIONAL, ColorPalette.withAlpha(Color.YELLOW, 180));
        map.put(LocationRFMetricState.NOT_UNLESS_YOU_HAVE_TO, ColorPalette.withAlpha(Color.ORANGE, 180));
        map.put(LocationRFMetricState.BAD, ColorPalette.withAlpha(Color.RED, 180));
        return map;
    }
    
    public LocationRFMetricHeatmapType(HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        // Starts with empty levels; getLevelsFor builds the actual ones for each list.
        super(NAME, DefaultLevels.EMPTY, "locationRFMetric", heatmapInputProvider, visualizationUpdaterConfiguration);
    }
    
    @Override
    public boolean hasStaticLevels() {
        return true;
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Wraps the inherited variables in a new set without adding any option.
        SupportedVisualizationOptionsSet options = new SupportedVisualizationOptionsSet(getVisualizationVariables());
        return options;
    }
    
    @Override
    public UnitFormat getUnitFormatFor(LevelAreaList list) {
        // Builds a new format on each call, bound to this list's detailed info model and map.
        DetailedVisualizationResultInfoModel detailedInfo= list.getDetailedInfoModel();
        return new LocationRFMetricUnitFormat(detailedInfo, list.getMap());
    }

    @Override
    public Levels getLevelsFor(LevelAreaList list) {
        UnitFormat unitFormat = getUnitFormatFor(list);
        // Rebuilds the levels on every call, one per LocationRFMetricState value in declaration
        // order. Each is colored from HEALTH_COLORS and formatted by a new unit format for the
        // same list.
        return LevelsUtil.levelsForEnumeration(Arrays.asList(LocationRFMetricState.values()), LocationRFMetricState.class, HEALTH_COLORS, unitFormat);
    }

    @Override
    public String getHTMLDescription() {
        // The same body text used for the report description is inserted as argument {0} of the
        // tooltip pattern.
        return MessageFormat.format(Messages.getString("LocationRFMetricHeatmapType.ToolTipText"), Messages.getString("LocationRFMetricHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        // Localized, unlike NAME, which is a fixed string.
        return Messages.getString("LocationRFMetricHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        return "LocationRFMetric";
    }

}
