/*
 * Plugin that adds two survey map layers, one for all survey data from the repository and one for
 * the active track. Both layers are bound to a single tool-selection-based controller keyed by the
 * inspector plugin's ID. The controller's visibility follows the survey visibility model. It is
 * synced once at start and then on every update from that model.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.accesspoint.LayerVisibilityState;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.ui.inspection.InspectorPlugin;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.survey.SurveyInspectorActiveTrackLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.survey.SurveyInspectorLayer;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.ui.graphics.layers.ToolSelectionBasedLayerController;

import java.util.Optional;

public class SurveyDataPlugin implements Plugin {
    /**
     * Layer ID for all survey data; it also keys the shared layer controller.
     */
    public static final String SCANNING_DATA_ID = SurveyDataPlugin.class.getName();
    /**
     * Derived from the base ID with a suffix, so the two layer IDs never collide.
     */
    public static final String ACTIVE_SCANNING_DATA_ID = SurveyDataPlugin.class.getName() + "-Active";


    private final SurveyRepository surveyRepository;
    private final ActiveTrackSelection activeTrack;
    private final MapModel mapModel;
    private final LayerVisibilityState surveyVisibilityModel;
    
    public SurveyDataPlugin(SurveyRepository surveyRepository,
                            ActiveTrackSelection activeTrack,
                            MapModel mapModel,
                            LayerVisibilityState surveyVisibilityModel) {
        super();
        this.surveyRepository = surveyRepository;
        this.activeTrack = activeTrack;
        this.mapModel = mapModel;
        this.surveyVisibilityModel = surveyVisibilityModel;
    }


    @Override
    public void start(PluginManager manager) {
        ToolSelectionBasedLayerController controller = new ToolSelectionBasedLayerController(InspectorPlugin.ID);

        // Sets the current state before the listener is added, because the listener only reacts to
        // later changes.
        controller.setLayerVisible(surveyVisibilityModel.isEnabled());
        surveyVisibilityModel.addUpdateListener(
                (UpdateListener) () -> controller.setLayerVisible(surveyVisibilityModel.isEnabled()));

        // The same controller is bound to both layers, so a single visibility change shows or
        // hides both together.
        manager.addLayer(SCANNING_DATA_ID,  controller.bindVisibilityToLayer(
                new SurveyInspectorLayer(mapModel, Optional.empty(), surveyRepository, surveyVisibilityModel)));
        manager.addLayer(ACTIVE_SCANNING_DATA_ID, controller.bindVisibilityToLayer(
                new SurveyInspectorActiveTrackLayer(mapModel, activeTrack, surveyVisibilityModel)));

        // Registered under the base ID only, even though it governs the active-track layer as
        // well.
        manager.addLayerController(SCANNING_DATA_ID, controller);

    }

}
