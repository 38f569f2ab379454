/*
 * Defines the zone similarity heatmap type, which draws one filled area per map instead of a
 * graded scale. The factory asks the updater to create the visualization under a fixed type name
 * and keeps it. createHeatmap then fetches that map's zone areas from it, wraps them, and turns
 * the first area into a one-area heatmap in the current color. heatmapColor is mutable state
 * shared by both create methods: the inspection variant sets another color, builds, and then
 * restores yellow.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.commons.iterator.SingleElementIterator;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.heatmap.PosSysInitializationState;
import com.sellenia.sitesurvey.heatmap.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.area.DefaultHeatmapArea;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.FreeLimits;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdater;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.NextGenerationVisualization;

import java.awt.Color;
import java.awt.geom.Area;
import java.text.MessageFormat;
import java.util.Arrays;

@PositioningSystemRequirement(fastInitAllowed=false, modelServiceType=PosSysInitializationState.ModelServiceType.FULL)
public class SpatialSimilarityHeatmapType extends AbstractHeatmapType {

    public static final String NAME = Messages.getString("SpatialSimilarityHeatmapType.Name");
    
    public static SpatialSimilarityHeatmapType createZoneSimilarityHeatmapType(VisualizationUpdater updater, VisualizationMode defaultMode) {
        final String visualizationTypeName = "GlobalZoneSimilarity";
        // The same name is used to create the visualization and to construct the type, so
        // getVisualizationTypeName reports the name the visualization was made with.
        NextGenerationVisualization visualization = updater.createVisualization(visualizationTypeName);
        return new SpatialSimilarityHeatmapType(NAME, visualization, defaultMode, visualizationTypeName);
    }
    
    private final NextGenerationVisualization visualization;
    /**
     * Yellow is the normal fill; only createInspectionHeatmap changes this field, and only for the
     * duration of its build.
     */
    private Color heatmapColor = Color.YELLOW;
    private final String visualizationTypeName;

    
    public SpatialSimilarityHeatmapType(String name, NextGenerationVisualization visualization, VisualizationMode mode,
            String visualizationTypeName) {
        super(name, mode);
        this.visualization = visualization;
        this.visualizationTypeName = visualizationTypeName;
    }

    public Heatmap createHeatmap(final Map map) throws InterruptedException {
        // The map id is converted to a long for both calls: once to query the visualization and
        // once for the wrapper.
        final Area[] areas = VisualizationHelper.areaWrapper(this.visualization.getZoneAreas(map.getId().toLong()), map.getId().toLong());
        // Only the first area is used. When there are no areas, the shared Heatmap.EMPTY is
        // returned instead of a new heatmap.
        if (areas.length > 0) {
            final Area area = areas[0];
            // The heatmap has an empty name and empty levels. Its single area takes the color that
            // heatmapColor holds at this moment.
            return new Heatmap(SingleElementIterator.create(new DefaultHeatmapArea(area, this.heatmapColor)), "", Levels.EMPTY, map);
        } else {
            return Heatmap.EMPTY;
        }
    }

    public Heatmap createInspectionHeatmap(Map map) throws InterruptedException {
        // The inspection color is set before the build so the created area picks it up. Yellow is
        // put back afterwards so normal heatmaps keep their fill.
        this.heatmapColor = new Color(0xFFA000);
        final Heatmap heatmap = createHeatmap(map);
        this.heatmapColor = Color.YELLOW;
        return heatmap;
    }

    @Override
    public Levels getLevels() {
        // This creates a new Levels on every call, with the two limits 0 and 1 and a single yellow
        // color; no unit format is passed.
        return new Levels(new FreeLimits(Arrays.asList(0D, 1D)), new ColorRange(Arrays.asList(Color.YELLOW)));
    }

    @Override
    public String getVisualizationTypeName() {
        return this.visualizationTypeName;
    }

    @Override
    public String getHTMLDescription() {
        final String string = Messages.getString("SpatialSimilarityHeatmapType.ToolTipText");
        // The first placeholder of the tooltip pattern receives the URL of the zone selection
        // icon.
        return MessageFormat.format(string, IconManager.getIconURL(("select_zone_24x24.png")));
    }

}
