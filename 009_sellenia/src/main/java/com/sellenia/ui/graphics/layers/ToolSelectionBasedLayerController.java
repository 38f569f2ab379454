/*
 * Shows its layers only while the user's choice is on and the tool of its own plugin is selected.
 * Both flags start true, and each change pushes the combined value to a DefaultLayerController
 * that owns the bound layers.
 */
package com.sellenia.ui.graphics.layers;

import com.sellenia.sitesurvey.ui.map.jfx.Layer;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.ToolSelectionListener;

public class ToolSelectionBasedLayerController extends AbstractLayerController implements ToolSelectionListener {
    private boolean isLayerVisible = true;
    private boolean isToolSelected = true;
    private DefaultLayerController delegateLayerController;
    private final Object pluginId;

    public ToolSelectionBasedLayerController(Object pluginId) {
        this.pluginId = pluginId;
        this.delegateLayerController = new DefaultLayerController();

    }

    @Override
    public boolean isLayerVisible() {
        return isLayerVisible && isToolSelected;
    }

    @Override
    public void setLayerVisible(boolean isLayerVisible) {
        this.isLayerVisible = isLayerVisible;
        delegateLayerController.setLayerVisible(isLayerVisible());
    }

    @Override
    public void toolSelected(Tool tool, Object selectedPluginId) {
        // A null selectedPluginId throws NullPointerException; matching uses equals, so an equal
        // but distinct id counts as selected.
        isToolSelected = selectedPluginId.equals(pluginId);
        delegateLayerController.setLayerVisible(isLayerVisible());
    }

    public Layer bindVisibilityToLayer(Layer layer) {
        return delegateLayerController.bindVisibilityToLayer(layer);
    }
}
