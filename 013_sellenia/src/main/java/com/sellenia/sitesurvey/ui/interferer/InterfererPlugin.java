/*
 * Adds interferer display and picking to the map. The constructor builds the handle source and two
 * map layers, and start registers them with the plugin manager. Both layers, both controller
 * registrations and the handle controller go through one root layer controller.
 */
package com.sellenia.sitesurvey.ui.interferer;

import com.sellenia.accesspoint.InterfererSelectionManager;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.interferer.InterfererRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.interferer.InterfererLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.interferer.InterfererNameLabelLayer;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;

import java.util.Optional;

public class InterfererPlugin implements Plugin {

    /**
     * Registration keys come from class names, the plugin's own and the name-label layer's.
     */
    public static final String ID = InterfererPlugin.class.getName();
    public static final String NAME_LAYER_ID = InterfererNameLabelLayer.class.getName();
    private final InterfererHandleSource handleSource;

    private final InterfererLayer interfererLayer;

    /**
     * This controller is shared by both layers, both controller registrations and the handle
     * controller created in start.
     */
    private final DefaultLayerController rootLayerController = new DefaultLayerController();
    private final InterfererNameLabelLayer interfererNameLayer;

    public InterfererPlugin(
            MapPresentationModel mapPresentationModel,
            InterfererRepository interfererService,
            InterfererSelectionManager interfererSelectionService,
            MapModel mapModel,
            SurveyInspector surveyInspector,
            ScaleTransform transform) {

        handleSource = new InterfererHandleSource(interfererService, interfererSelectionService, surveyInspector, transform);

        // The name layer must be built first because the interferer layer takes it as a
        // constructor argument.
        this.interfererNameLayer = new InterfererNameLabelLayer(mapModel, Optional.empty(), Optional.empty());
        this.interfererLayer = new InterfererLayer(mapModel, Optional.empty(), interfererService, Optional.of(interfererSelectionService), interfererNameLayer, Optional.empty());
    }

    @Override
    public void start(PluginManager manager) {
        // Each layer is registered in the form returned by bindVisibilityToLayer on the shared
        // controller, under the plugin ID and the name-layer ID.
        manager.addLayer(ID, rootLayerController.bindVisibilityToLayer(interfererLayer));
        manager.addLayer(NAME_LAYER_ID, rootLayerController.bindVisibilityToLayer(interfererNameLayer));
        // The same controller instance is registered under both keys.
        manager.addLayerController(ID, rootLayerController);
        manager.addLayerController(NAME_LAYER_ID, rootLayerController);

        final LayerHandleController layerHandleController = new LayerHandleController(rootLayerController);
        // The handle source is wrapped by a LayerHandleController built on the root controller,
        // then registered under the plugin ID.
        manager.addHandleSource(ID, layerHandleController.create(handleSource));
    }
}
