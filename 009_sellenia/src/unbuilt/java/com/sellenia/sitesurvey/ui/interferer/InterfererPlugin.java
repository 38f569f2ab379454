/*
 * Wires interferer support into the map: the constructor builds the handle source and the two
 * layers, and start registers them with the plugin manager. Both layers are registered through one
 * shared root layer controller, and the handle source is wrapped by a LayerHandleController built
 * on that same controller.
 */
package com.sellenia.sitesurvey.ui.interferer;

import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.interferer.InterfererRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.interferer.InterfererLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.interferer.InterfererNameLabelLayer;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.support.InterfererService;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;

import java.util.Optional;

public class InterfererPlugin implements Plugin {

    /**
     * Both IDs are fully qualified class names, used as keys when registering with the plugin
     * manager.
     */
    public static final String ID = InterfererPlugin.class.getName();
    public static final String NAME_LAYER_ID = InterfererNameLabelLayer.class.getName();

    private final DefaultLayerController rootLayerController = new DefaultLayerController();

    private final InterfererLayer interfererLayer;
    private final InterfererNameLabelLayer interfererNameLayer;
    private final InterfererHandleSource handleSource;


    public InterfererPlugin(InterfererRepository interfererRepository, InterfererService interfererService, MapModel mapModel,
                            SurveyInspector surveyInspector, ScaleTransform scaleTransform) {

        this.handleSource = new InterfererHandleSource(interfererRepository, interfererService, surveyInspector, scaleTransform);
        this.interfererNameLayer = new InterfererNameLabelLayer(mapModel, Optional.empty(), Optional.empty());
        // The interferer layer receives the name label layer, so the name layer must be built
        // first.
        this.interfererLayer = new InterfererLayer(mapModel, Optional.empty(), interfererRepository, Optional.of(interfererService), interfererNameLayer, Optional.empty());
    }

    @Override
    public void start(PluginManager pluginManager) {
        // Layers
        pluginManager.addLayer(ID, rootLayerController.bindVisibilityToLayer(interfererLayer));
        pluginManager.addLayer(NAME_LAYER_ID, rootLayerController.bindVisibilityToLayer(interfererNameLayer));
        // Layer controllers
        pluginManager.addLayerController(ID, rootLayerController);
        // The same root controller is registered under both IDs.
        pluginManager.addLayerController(NAME_LAYER_ID, rootLayerController);
        // Handle sources
        LayerHandleController handleController = new LayerHandleController(rootLayerController);
        // Handles are registered only under ID, not under NAME_LAYER_ID.
        pluginManager.addHandleSource(ID, handleController.create(handleSource));
    }

}
