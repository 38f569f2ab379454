/*
 * Builds the heatmap map layer and registers it when the plugin starts. The layer's opacity drops
 * to half while a survey recording runs and returns to full when it stops. The constructor wires
 * the recording listener and creates the layer, and start only adds the already-built layer to the
 * manager.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.heatmap.ContourVisibilityModel;
import com.sellenia.sitesurvey.heatmap.HeatmapPublisher;
import com.sellenia.sitesurvey.heatmap.options.OpacitySlider;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.survey.recording.BaseRecordingBuilderListener;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.heatmap.HeatmapLayer;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

/**
 * Plugin that adds the heatmap layer to the map.
 */
public class HeatmapsPlugin implements Plugin {

    /**
     * The class name doubles as the key under which the layer is added to the plugin manager.
     */
    public static final Object ID = HeatmapsPlugin.class.getName();
    
    private final HeatmapLayer heatmapLayer;

    public HeatmapsPlugin(ScaleTransform scaleTransform,
                          HeatmapPublisher heatmapPublisher,
                          ContourVisibilityModel contourVisibilityModel,
                          OpacitySlider opacitySlider,
                          SurveyRecorder surveyRecorder,
                          ActiveMapSelection activeMapSelection,
                          MapModel mapModel) {
        // Starts at 1.0 (fully opaque). The recording listener writes this property and the layer
        // receives it at construction, so recording state changes its opacity.
        DoubleProperty layerOpacity = new SimpleDoubleProperty(1.0);
        surveyRecorder.addRecordingBuilderListener(new BaseRecordingBuilderListener() {
            public void recordingStarted() {
                // The recorder's callback thread is not fixed here, so the change is posted to the
                // JavaFX thread. Start dims to 0.5 and stop restores 1.0.
                JavaFXUtil.runLaterInJfxThread(() -> layerOpacity.set(0.5));
            }

            public void recordingStopped() {
                JavaFXUtil.runLaterInJfxThread(() -> layerOpacity.set(1.0));
            }
        });
        // The layer is only constructed here; it appears on the map once start adds it to the
        // plugin manager.
        heatmapLayer = new HeatmapLayer(mapModel, Optional.empty(), layerOpacity, heatmapPublisher, contourVisibilityModel, opacitySlider);
    }

    @Override
    public void start(PluginManager pluginManager) {
        pluginManager.addLayer(ID, heatmapLayer);
    }

}
