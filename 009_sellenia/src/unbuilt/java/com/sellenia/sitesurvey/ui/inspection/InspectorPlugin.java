/*
 * Registers the survey inspector's map pieces with the plugin manager: a marker layer, the
 * controller that shows or hides it, and a marker tool. The constructor only stores the injected
 * collaborators, and all wiring happens in start. At start time, start reads the access point
 * plugin's JavaFX layer and the edit plugin's tool from the manager and passes them into the new
 * layer and tool. The layer, the controller and the tool are all registered under the same key,
 * ID.
 */
package com.sellenia.sitesurvey.ui.inspection;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.InspectorMarkerModel;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPlugin;
import com.sellenia.sitesurvey.ui.edit.EditPlugin;
import com.sellenia.sitesurvey.ui.handle.EditTool;
import com.sellenia.sitesurvey.ui.handle.EditToolPopupMenu;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.survey.InspectorMarkerLayer;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.ui.graphics.layers.ToolSelectionBasedLayerController;
import com.sellenia.support.TrackLayerState;
import com.sellenia.support.ReportingHooks;

public class InspectorPlugin implements Plugin {

    /**
     * Fully qualified class name, used as the key for the layer, the layer controller and the
     * tool, and handed to the controller itself.
     */
    public static final Object ID = InspectorPlugin.class.getName();


    private final MapCoordinateModel mapCoordinateModel;
    private final SurveyInspector surveyInspector;
    private final HandleSystem handleSystem;
    private final EditToolPopupMenu surveyBookMarkEditToolPopupMenu;
    private final InspectorMarkerModel inspectorMarkerModel;
    private final MapModel mapModel;
    private final TrackLayerState surveyVisibilityModel;
    private final ReportingHooks analyticsService;
    private final SurveyRepository surveyRepository;

    public InspectorPlugin(MapCoordinateModel mapCoordinateModel,
                           SurveyInspector surveyInspector,
                           HandleSystem handleSystem,
                           EditToolPopupMenu surveyBookMarkEditToolPopupMenu,
                           MapModel mapModel,
                           TrackLayerState surveyVisibilityModel,
                           ReportingHooks analyticsService,
                           SurveyRepository surveyRepository,
                           InspectorMarkerModel inspectorMarkerModel) {
        this.mapCoordinateModel = mapCoordinateModel;
        this.surveyInspector = surveyInspector;
        this.handleSystem = handleSystem;
        this.surveyBookMarkEditToolPopupMenu = surveyBookMarkEditToolPopupMenu;
        this.mapModel = mapModel;
        this.surveyVisibilityModel = surveyVisibilityModel;
        this.analyticsService = analyticsService;
        this.surveyRepository = surveyRepository;
        this.inspectorMarkerModel = inspectorMarkerModel;
    }

    @Override
    public void start(PluginManager manager) {
        ToolSelectionBasedLayerController layerController = new ToolSelectionBasedLayerController(ID);
        // Sets the visibility once from the current state, because the listener below only reacts
        // to later updates.
        layerController.setLayerVisible(surveyVisibilityModel.isEnabled());
        surveyVisibilityModel.addUpdateListener((UpdateListener) () -> layerController.setLayerVisible(surveyVisibilityModel.isEnabled())
        );

        // The access point plugin's layer is fetched from the manager now, so the marker layer
        // gets whatever the manager holds for that key when start runs.
        InspectorMarkerLayer markerLayer = new InspectorMarkerLayer(
                mapModel,
                surveyInspector,
                surveyVisibilityModel,
                inspectorMarkerModel,
                manager.getJfxLayer(AccessPointPlugin.ID));
        // The layer is wrapped so that its visibility follows the controller, which in turn
        // follows surveyVisibilityModel.
        manager.addLayer(ID, layerController.bindVisibilityToLayer(markerLayer));
        manager.addLayerController(ID, layerController);

        // If the edit plugin's tool is not an EditTool, the cast throws. A null tool passes
        // through, and MarkerTool then ignores Ctrl/Cmd clicks.
        manager.addTool(ID, createTool((EditTool) manager.getTool(EditPlugin.ID)));
    }


    /**
     * Loads the localized tooltip and builds the tool from the stored collaborators plus the given
     * edit tool.
     */
    private MarkerTool createTool(EditTool editTool) {
        String tooltip = Messages.getString("InspectorPlugin.ToolDescription");
        return new MarkerTool(surveyInspector,
                mapCoordinateModel,
                tooltip,
                handleSystem,
                surveyBookMarkEditToolPopupMenu,
                analyticsService,
                surveyRepository,
                editTool);
    }

}
