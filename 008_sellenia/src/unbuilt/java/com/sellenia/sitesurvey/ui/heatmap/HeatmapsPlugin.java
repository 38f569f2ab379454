/*
 * Adds the heatmap drawing to the map view as a single layer. The mapper draws into a composite
 * root, and the layer given to the plugin manager is an alpha wrapper around that root, so the
 * whole heatmap fades together. While a survey recording runs, the layer is drawn at half opacity
 * (0.5), and it returns to full opacity (1.0) when recording stops. Each change requests a redraw.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.geometry.transform.Transform;
import com.sellenia.sitesurvey.heatmap.ContourVisibilityModel;
import com.sellenia.sitesurvey.heatmap.HeatmapPublisher;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.survey.recording.BaseRecordingBuilderListener;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.ui.graphics.AlphaCompositeGraphicsElement;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.GraphicsElement;
import com.sellenia.ui.graphics.GraphicsUpdater;

public class HeatmapsPlugin implements Plugin {
    
    /**
     * The class name is the key under which the layer is added.
     */
    public static final Object ID = HeatmapsPlugin.class.getName();
    
    private final HeatmapGraphicsMapper heatmapGraphicsMapper;
    private final GraphicsElement layer;

    public HeatmapsPlugin(Transform transform, final HeatmapPublisher heatmapPublisher, final GraphicsUpdater graphicsUpdater, ContourVisibilityModel contourVisibilityModel, SurveyRecorder surveyRecorder, ActiveMapSelection mapSelection) {
        final CompositeGraphicsElement root = new CompositeGraphicsElement();
        final AlphaCompositeGraphicsElement alpha = new AlphaCompositeGraphicsElement(root);
        surveyRecorder.addListener(new BaseRecordingBuilderListener() {
        
            @Override
            public void recordingStarted() {
                alpha.setAlpha(0.5f);
                graphicsUpdater.notifyGraphicsUpdated();
            }
            
            @Override
            public void recordingStopped() {
                alpha.setAlpha(1.0f);
                graphicsUpdater.notifyGraphicsUpdated();
            }
        
        });
        this.layer = alpha;
        this.heatmapGraphicsMapper = new HeatmapGraphicsMapper(root, graphicsUpdater, transform, heatmapPublisher, contourVisibilityModel, mapSelection);
    }

    @Override
    public void start(PluginManager pluginManager) {
        heatmapGraphicsMapper.start();
        // The mapper starts before the layer is added, so the root already holds its first drawing
        // when the layer is registered.
        pluginManager.addLayer(ID, layer);
    }
    
}
