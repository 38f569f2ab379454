/*
 * Helps note-container plugins find layer controllers and keep a name layer's visibility tied to
 * its root layer. One method returns the plugin manager's controller for an ID, or a fresh one.
 * The other method links a root controller and a name controller with update listeners.
 */
package com.sellenia.sitesurvey.ui.customnote;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.ui.graphics.layers.DefaultLayerController;

public class NoteContainerPluginHelper {
        
    public enum Layer { BASE_ROOT_LAYER, LABEL_NAME_LAYER };

    /**
     * Holds this class's fully qualified name. LABEL_LAYER_ID holds the enum constant name
     * "LABEL_NAME_LAYER".
     */
    public static final String ID_LAYER_ID = NoteContainerPluginHelper.class.getName();
    public static final String LABEL_LAYER_ID = Layer.LABEL_NAME_LAYER.name();
    
    /**
     * Returns null when either argument is null. A fresh controller is created here but not
     * registered with the plugin manager.
     */
    public static DefaultLayerController checkHasLayerControllerBeenAdded(PluginManager pluginManager, String layerID) {
        if (pluginManager == null || layerID == null) {
            return null;
        }
        DefaultLayerController layerController;
        if (pluginManager.getLayerController(layerID) != null) {
            layerController = (DefaultLayerController) pluginManager.getLayerController(layerID);
        }
        else {
            layerController = new DefaultLayerController();
        }
        return layerController;
    }

    // Keeps the name layer's visibility in step with the root layer
    public static void addUpdateListenersForLayers(DefaultLayerController rootLayerController, DefaultLayerController nameLayerController) {
        if (rootLayerController == null || nameLayerController == null) {
            return;
        }
        // Listeners are added only to a controller that has none, so repeated calls do not stack
        // copies. A controller that already has any listener gets none from here.
        if (!rootLayerController.getUpdateSupport().hasAnyListeners()) {
            rootLayerController.addUpdateListener(new UpdateListener() {

                @Override
                public void stateUpdated() {
                    // When the root is hidden, the name layer is hidden. When the root is shown, a
                    // hidden name layer is shown.
                    if (!rootLayerController.isLayerVisible()) {
                        nameLayerController.setLayerVisible(false);
                    }
                    else if (!nameLayerController.isLayerVisible()) {
                        nameLayerController.setLayerVisible(true);
                    }
                }
            });
        }
        if (!nameLayerController.getUpdateSupport().hasAnyListeners()) {
            nameLayerController.addUpdateListener(new UpdateListener() {

                @Override
                public void stateUpdated() {
                    // Showing the name layer while the root is hidden shows the root as well. The
                    // root's listener then finds both layers visible and changes nothing, so the
                    // two listeners do not loop.
                    if (nameLayerController.isLayerVisible() && !rootLayerController.isLayerVisible()) {
                        rootLayerController.setLayerVisible(true);
                    }
                }
            });
        }
    }
    
}
