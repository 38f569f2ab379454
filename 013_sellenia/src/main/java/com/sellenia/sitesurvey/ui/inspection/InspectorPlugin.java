/*
 * Plugin that installs the survey inspector on the map. At start it registers three things under
 * one ID: a layer showing active scanning, a controller for that layer's visibility, and the
 * inspector tool. The controller's visibility follows the survey visibility state, both at start
 * and through an update listener.
 */
package com.sellenia.sitesurvey.ui.inspection;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.LayerVisibilityState;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.ui.handle.EditToolPopupMenu;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.survey.SurveyInspectorActiveScanningLayer;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.ui.graphics.layers.ToolSelectionBasedLayerController;

public class InspectorPlugin implements Plugin {

    /**
     * The class name is the key that ties the layer, its controller and the tool together in the
     * plugin manager.
     */
    public static final Object ID = InspectorPlugin.class.getName();

    private final MapCoordinateModel mapCoordinateModel;
    private final SurveyInspector surveyInspector;
    private final HandleSystem handleSystem;
    private final EditToolPopupMenu surveyBookMarkEditToolPopupMenu;
    private InspectorTool inspectorTool;
    private final MapModel mapModel;
    private final LayerVisibilityState surveyVisibilityModel;
    private final AnalyticsHandler analyticsService;
    private final SurveyRepository surveyRepository;

    public InspectorPlugin(MapCoordinateModel mapCoordinateModel, SurveyInspector surveyInspector, HandleSystem handleSystem, EditToolPopupMenu surveyBookMarkEditToolPopupMenu, MapModel mapModel, LayerVisibilityState surveyVisibilityModel, AnalyticsHandler analyticsHandler, SurveyRepository surveyRepository) {
        this.mapCoordinateModel = mapCoordinateModel;
        this.surveyInspector = surveyInspector;
        this.handleSystem = handleSystem;
        this.surveyBookMarkEditToolPopupMenu = surveyBookMarkEditToolPopupMenu;
        this.mapModel = mapModel;
        this.surveyVisibilityModel = surveyVisibilityModel;
        this.analyticsService = analyticsHandler;
        this.surveyRepository = surveyRepository;
    }

    @Override
    public void start(PluginManager pluginManager) {
        ToolSelectionBasedLayerController layerController = new ToolSelectionBasedLayerController(ID);
        // Set once here so the layer starts in the right state before any update arrives.
        layerController.setLayerVisible(surveyVisibilityModel.isEnabled());
        surveyVisibilityModel.addUpdateListener(() -> {
            layerController.setLayerVisible(surveyVisibilityModel.isEnabled());
        });
        // The layer is given the same inspector and visibility state that the tool receives in
        // createTool.
        pluginManager.addLayer(ID, layerController.bindVisibilityToLayer(new SurveyInspectorActiveScanningLayer(mapModel, surveyInspector, surveyVisibilityModel)));
        pluginManager.addLayerController(ID, layerController);
        pluginManager.addTool(ID, createTool());
    }

    private InspectorTool createTool() {
        String description = Messages.getString("InspectorPlugin.ToolDescription");
        // The plugin's localized description becomes the tool's tooltip. The tool is also kept in
        // a field as well as returned.
        inspectorTool = new InspectorTool(surveyInspector, mapCoordinateModel, description, handleSystem, surveyBookMarkEditToolPopupMenu, surveyVisibilityModel, analyticsService, surveyRepository);
        return inspectorTool;
    }
}
