/*
 * Registers two survey map layers: one for all surveys and one for the active survey's track,
 * under ids built from the class name. Both layers share one controller tied to the inspector
 * tool's selection. Their visibility follows the enabled state of the survey visibility model,
 * applied once at start and again on every update.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.ui.inspection.InspectorPlugin;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.survey.SurveyInspectorActiveTrackLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.survey.SurveyInspectorLayer;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.support.TrackLayerState;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.ui.graphics.layers.ToolSelectionBasedLayerController;

import java.util.Optional;

public class SurveyDataPlugin implements Plugin {

    private final EntityRepository<Survey> surveyRepository;
    private final ActiveSurveySelection activeSurveySelection;
    private final MapModel mapModel;
    private final TrackLayerState surveyVisibilityModel;

    /**
     * Layer and controller ids; the active id is the base id plus a suffix, so the two never
     * clash.
     */
    public static final String SCANNING_DATA_ID = SurveyDataPlugin.class.getName();
    public static final String ACTIVE_SCANNING_DATA_ID = SurveyDataPlugin.class.getName() + "-Active";

    public SurveyDataPlugin(EntityRepository<Survey> surveyRepository, ActiveSurveySelection activeSurveySelection, MapModel mapModel, TrackLayerState surveyVisibilityModel) {
        this.surveyRepository = surveyRepository;
        this.activeSurveySelection = activeSurveySelection;
        this.mapModel = mapModel;
        this.surveyVisibilityModel = surveyVisibilityModel;
    }

    @Override
    public void start(PluginManager pluginManager) {
        // One controller is bound to both layers, so changing its visibility affects them
        // together.
        ToolSelectionBasedLayerController controller = new ToolSelectionBasedLayerController(InspectorPlugin.ID);
        // Applies the current enabled state now; the listener below handles later changes.
        controller.setLayerVisible(surveyVisibilityModel.isEnabled());
        surveyVisibilityModel.addUpdateListener((UpdateListener) () -> {
            controller.setLayerVisible(surveyVisibilityModel.isEnabled());
        });

        pluginManager.addLayer(SCANNING_DATA_ID,
                controller.bindVisibilityToLayer(new SurveyInspectorLayer(mapModel, Optional.empty(),
                surveyRepository, surveyVisibilityModel)));
        pluginManager.addLayer(ACTIVE_SCANNING_DATA_ID,
                controller.bindVisibilityToLayer(new SurveyInspectorActiveTrackLayer(mapModel, activeSurveySelection, surveyVisibilityModel)));
        // The controller is registered under the all-surveys layer id.
        pluginManager.addLayerController(SCANNING_DATA_ID, controller);
    }
}
