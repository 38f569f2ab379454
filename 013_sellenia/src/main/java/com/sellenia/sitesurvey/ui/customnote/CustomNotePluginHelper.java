/*
 * Looks up layer controllers from a PluginManager and links the visibility of a root layer and a
 * name-label layer. Hiding the root hides the labels, and showing the root shows them again.
 * Showing the labels while the root is hidden brings the root back. Layer IDs are built from this
 * class name and from the Layer enum constant names.
 */
package com.sellenia.sitesurvey.ui.customnote;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.ui.graphics.layers.DefaultLayerController;

public class CustomNotePluginHelper {
    
    /**
     * Fully qualified class name, used as a layer ID.
     */
    public static final String ID_LAYER_ID = CustomNotePluginHelper.class.getName();
    
    /**
     * The enum constant's name, "LABEL_NAME_LAYER", used as the label layer ID.
     */
    public static final String LABEL_LAYER_ID = Layer.LABEL_NAME_LAYER.name();
    
    /**
     * Returns null for a null manager or ID. Otherwise it returns the registered controller cast
     * to DefaultLayerController, or a new DefaultLayerController that is not registered anywhere
     * when none exists for the ID.
     */
    public static DefaultLayerController checkHasLayerControllerBeenAdded(PluginManager pluginManager, String layerId) {
        if (pluginManager == null || layerId == null) {
            return null;
        }
        
        return (pluginManager.getLayerController(layerId) != null) ? 
                (DefaultLayerController) pluginManager.getLayerController(layerId) : new DefaultLayerController();
    }

    public static void addUpdateListenersForLayers(DefaultLayerController rootLayerController, DefaultLayerController nameLayerController) {
        if (rootLayerController == null || nameLayerController == null) {
            return;
        }

        // The listener is added only when the controller has no listeners at all. Repeated calls
        // therefore do not stack listeners, but a controller that already has other listeners gets
        // none.
        if (!rootLayerController.getUpdateSupport().hasAnyListeners()) {
            rootLayerController.addUpdateListener(new UpdateListener() {
                @Override
                public void stateUpdated() {
                    // Root hidden hides the labels; root shown shows the labels if they are
                    // hidden, so labels follow the root in both directions.
                    if (!rootLayerController.isLayerVisible()) {
                        nameLayerController.setLayerVisible(false);
                    } else if (!nameLayerController.isLayerVisible()){
                        nameLayerController.setLayerVisible(true);
                    }
                }
            });
        }

        if (!nameLayerController.getUpdateSupport().hasAnyListeners()) {
            nameLayerController.addUpdateListener(new UpdateListener() {
                @Override
                public void stateUpdated() {
                    // Showing labels under a hidden root makes the root visible. The root listener
                    // then sees the root shown and leaves the labels visible.
                    if (nameLayerController.isLayerVisible() && !rootLayerController.isLayerVisible()) {
                        rootLayerController.setLayerVisible(true);
                    }
                }
            });
        }
    }
    
    public enum Layer {
        BASE_ROOT_LAYER,
        LABEL_NAME_LAYER
    }
}
