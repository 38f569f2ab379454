/*
 * Plugs the snapper's visual indicator into the map. On start it creates a SnapperLayer over the
 * map model and points the controller's indicator updater at that layer's updateSnapPoint. It then
 * registers the layer, with its visibility bound to the plugin's own layer controller, and
 * registers that controller too, both under the class name as id.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.snapper.SnapperLayer;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.ui.graphics.layers.DefaultLayerController;

public class SnapperPlugin implements Plugin {

    public static final String ID = SnapperPlugin.class.getName();

    private final SnapperController snapperController;
    private final MapModel mapModel;
    private final DefaultLayerController layerController = new DefaultLayerController();

    public SnapperPlugin(SnapperController snapperController, MapModel mapModel) {
        this.snapperController = snapperController;
        this.mapModel = mapModel;
    }

    @Override
    public void start(PluginManager pluginManager) {
        final SnapperLayer layer = graphicsLayer();
        pluginManager.addLayer(ID, layerController.bindVisibilityToLayer(layer));
        pluginManager.addLayerController(ID, layerController);
    }

    private SnapperLayer graphicsLayer() {
        final SnapperLayer layer = new SnapperLayer(mapModel);
        snapperController.setIndicatorUpdater(layer::updateSnapPoint);
        return layer;
    }
}
