/*
 * Colours each location by its LocationRFMetricState, using a fixed map from state to colour.
 * Levels are built twice through LevelsUtil.levelsForEnumeration, both times from every enum value
 * in declaration order and HEALTH_COLORS. The constructor builds them with a unit format that has
 * no map context. getLevelsFor rebuilds them with a unit format bound to a LevelAreaList's
 * detailed info model and map. As a result, the level set stays the same and only its formatting
 * changes per area list.
 */
package com.sellenia.sitesurvey.heatmap.type.rf;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationStatisticsDefaultChartTypePie;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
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
import com.sellenia.support.HsbColorConverter;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@PositioningSystemRequirement(modelServiceType=ModelServiceType.PER_MAP)
@VisualizationStatisticsDefaultChartTypePie
public class LocationRFMetricHeatmapType extends BaseHeatmapType {

    public static final String NAME = "Location RF Quality (debug)";

    /**
     * Static initialisation runs before any constructor, so createLevels, called from the
     * constructor, always receives the filled map.
     */
    public static final Map<LocationRFMetricState, Color> HEALTH_COLORS =
            createColorsForHealtState();

    /**
     * Puts entries for GOOD, OPTIONAL, NOT_UNLESS_YOU_HAVE_TO and BAD, each a base AWT colour
     * passed through HsbColorConverter.withAlpha with 180.
     */
    private static Map<LocationRFMetricState, Color> createColorsForHealtState() {
        Map<LocationRFMetricState, Color> result = new HashMap<>();
        result.put(LocationRFMetricState.GOOD, HsbColorConverter.withAlpha(Color.GREEN, 180));
        result.put(LocationRFMetricState.OPTIONAL, HsbColorConverter.withAlpha(Color.YELLOW, 180));
        result.put(LocationRFMetricState.NOT_UNLESS_YOU_HAVE_TO, HsbColorConverter.withAlpha(Color.ORANGE, 180));
        result.put(LocationRFMetricState.BAD, HsbColorConverter.withAlpha(Color.RED, 180));
        return result;
    }

    public LocationRFMetricHeatmapType(final HeatmapInputProvider inputProvider,
            final VisualizationUpdaterConfiguration updaterConfiguration) {
        // NAME is passed as both the displayed and the untranslated name, so this type's name is
        // the same literal in every locale.
        super(NAME, NAME, createLevels(), "locationRFMetric", inputProvider, updaterConfiguration);
    }

    @Override
    public boolean hasStaticLevels() {
        return true;
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        return new SupportedVisualizationOptionsSet(getVisualizationVariables());
    }

    @Override
    public UnitFormat getUnitFormatFor(LevelAreaList levelAreaList) {
        // The info model and map come from the area list being drawn, so the returned format is
        // tied to that list.
        DetailedVisualizationResultInfoModel infoModel = levelAreaList.getDetailedInfoModel();
        return new LocationRFMetricUnitFormat(infoModel, levelAreaList.getMap());
    }

    @Override
    public Levels getLevelsFor(LevelAreaList levelAreaList) {
        UnitFormat unitFormat = getUnitFormatFor(levelAreaList);
        // Uses the same enum order and colour map as createLevels; only the unit format differs.
        return LevelsUtil.levelsForEnumeration(
                Arrays.asList(LocationRFMetricState.values()), LocationRFMetricState.class, HEALTH_COLORS, unitFormat);
    }

    private static Levels createLevels() {
        // Uses the no-argument unit format because no LevelAreaList exists while the constructor
        // runs.
        UnitFormat unitFormat = new LocationRFMetricUnitFormat();
        return LevelsUtil.levelsForEnumeration(
                Arrays.asList(LocationRFMetricState.values()), LocationRFMetricState.class, HEALTH_COLORS, unitFormat);
    }

    @Override
    public String getHTMLDescription() {
        // The tooltip text is used as a MessageFormat pattern and the description body fills its
        // first argument, so single quotes in the tooltip text follow MessageFormat quoting rules.
        return MessageFormat.format(
                Messages.getString("LocationRFMetricHeatmapType.ToolTipText"),

                Messages.getString("LocationRFMetricHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("LocationRFMetricHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        // Fixed identifier, separate from the display NAME and from the "locationRFMetric" key
        // passed to the base constructor.
        return "LocationRFMetric";
    }


}
