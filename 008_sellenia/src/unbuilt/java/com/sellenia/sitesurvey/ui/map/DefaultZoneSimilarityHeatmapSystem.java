/*
 * Builds zone-similarity heatmaps for a chosen interest region and pushes them to a heatmap
 * publisher. It also starts a graphics mapper that draws what that publisher emits into a map
 * layer. The constructor creates one visualization from the updater and wraps it in a heatmap
 * type. On publish, the code first marks the shared visualization state as wanting zone similarity
 * and refreshes the updater. It then sets the interest region and builds the heatmap for the
 * zone's map. An interruption anywhere on that path results in the empty heatmap being published
 * instead.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.sitesurvey.heatmap.ContourVisibilityModel;
import com.sellenia.sitesurvey.heatmap.HeatmapPublisher;
import com.sellenia.sitesurvey.heatmap.VisualizationState;
import com.sellenia.sitesurvey.heatmap.mode.ZoneVisualizationMode;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.SpatialSimilarityHeatmapType;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdater;
import com.sellenia.sitesurvey.model.zone.interestregion.InterestRegionWrapper;
import com.sellenia.sitesurvey.ui.heatmap.HeatmapGraphicsMapper;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.zone.selection.ZoneSimilarityHeatmapSystem;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.GraphicsUpdater;
import com.sellenia.visualization.NextGenerationVisualization;

public class DefaultZoneSimilarityHeatmapSystem implements ZoneSimilarityHeatmapSystem {

    private final VisualizationUpdater updater;
    private final HeatmapPublisher heatmapPublisher;
    private final GraphicsUpdater graphicsUpdater;
    private final MapPresentationModel mapPresentationModel;
    private final VisualizationState visualizationState;
    /**
     * Assigned only in the constructor and read afterwards, so every heatmap this system creates
     * comes from the one visualization made there.
     */
    private SpatialSimilarityHeatmapType heatmapType;
    
    public DefaultZoneSimilarityHeatmapSystem(VisualizationUpdater updater,
            VisualizationState visualizationState,
            MapPresentationModel mapPresentationModel,
            HeatmapPublisher heatmapPublisher,
            GraphicsUpdater graphicsUpdater) {
        this.updater = updater;
        this.visualizationState = visualizationState;
        this.mapPresentationModel = mapPresentationModel;
        this.heatmapPublisher = heatmapPublisher;
        this.graphicsUpdater = graphicsUpdater;

        // The visualization is created eagerly, once per system instance, before any publish call
        // can happen.
        NextGenerationVisualization visualization = updater.createVisualization("GlobalSimilarity");
        this.heatmapType = new SpatialSimilarityHeatmapType("", visualization, new ZoneVisualizationMode(),
                "GlobalSimilarity");        
    }
    
    private Heatmap createHeatmap(Map map) throws InterruptedException {
        return heatmapType.createInspectionHeatmap(map);
    }    
    
    /**
     * Must run before the interest region is set and the heatmap is built. It records the
     * zone-similarity request in the shared state and then lets the updater bring the
     * visualization up to date.
     */
    private void ensurePosSysIsInitialized() throws InterruptedException {
        visualizationState.zoneSimilarityRequested();
        updater.update();
    }

    @Override
    public void publish(InterestRegionWrapper interestRegionWrapper) {
        try {
            ensurePosSysIsInitialized();
            // The region goes to the updater only after the update. The heatmap is created from
            // the map of the wrapper's zone, not from the region itself.
            updater.setInterestRegion(interestRegionWrapper.getInterestRegion());
            heatmapPublisher.publish(createHeatmap(interestRegionWrapper.getZone().getMap()));
        } catch (InterruptedException e) {
            // Covers an interruption in any of the three steps above, so listeners receive an
            // empty heatmap rather than nothing.
            heatmapPublisher.publish(Heatmap.EMPTY);
        }
    }
    
    @Override
    public void publishEmpty() {
        heatmapPublisher.publish(Heatmap.EMPTY);
    }

    @Override
    public void startMapper(CompositeGraphicsElement heatmapLayer) {
        HeatmapGraphicsMapper heatmapGraphicsMapper = new HeatmapGraphicsMapper(heatmapLayer,
                graphicsUpdater,
                mapPresentationModel.getTransform(),
                heatmapPublisher,
                new ContourVisibilityModel(true),
                mapPresentationModel.getActiveMapSelection());
        heatmapGraphicsMapper.start();
    }
}
