/*
 * Registers a heatmap map layer whose opacity drops to 0.5 while a survey recording runs and
 * returns to 1.0 when it stops. The layer also receives the heatmap state, contour visibility and
 * visualization opacity models from HeatmapSystem.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.survey.recording.BaseRecordingBuilderListener;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.heatmap.HeatmapLayer;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;

import javafx.beans.property.SimpleDoubleProperty;

public class HeatmapsPlugin implements Plugin {

    /**
     * The class name serves as the key the layer is registered under in the plugin manager.
     */
    public static final Object ID = HeatmapsPlugin.class.getName();
    private final HeatmapLayer heatmapLayer;

    public HeatmapsPlugin(HeatmapSystem heatmapSystem,
                          SurveyRecorder surveyRecorder,
                          MapModel mapModel) {

        // Starts fully opaque; only the recorder listener below changes it.
        SimpleDoubleProperty opacity = new SimpleDoubleProperty(1.0);
        surveyRecorder.addRecordingBuilderListener(new BaseRecordingBuilderListener() {
            @Override
            public void recordingStarted() {
                // Each change is handed to the JavaFX thread instead of being set on the thread
                // that calls the recorder listener.
                JavaFXUtil.runLaterInJfxThread(() -> {
                    opacity.set(0.5);
                });
            }

            @Override
            public void recordingStopped() {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    opacity.set(1);
                });
            }
        });
        heatmapLayer = new HeatmapLayer(mapModel,
                Optional.empty(),
                opacity,
                heatmapSystem.getHeatmapState(),
                heatmapSystem.getContourVisibilityModel(),
                heatmapSystem.getVisualizationOpacityModel());
    }

    @Override
    public void start(PluginManager pluginManager) {
        // The layer is built in the constructor but only added to the map when the plugin manager
        // starts this plugin.
        pluginManager.addLayer(ID, heatmapLayer);
    }
}
