/*
 * Action for one named layer that reads and writes visibility straight through to its
 * LayerController, holding no visibility state of its own.
 */
package com.sellenia.ui.graphics.layers;

import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class LayerSelectAction extends BaseAction {
    private final LayerController controller;
    private final String name;

    public LayerSelectAction(String name, LayerController controller) {
        super(name);
        this.name = name;
        this.controller = controller;
    }

    public String getName() {
        return name;
    }

    public boolean isLayerSelected() {
        return controller.isLayerVisible();
    }

    public void setLayerSelected(boolean isSelected) {
        controller.setLayerVisible(isSelected);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Each trigger toggles visibility, so the selected state always comes from the controller
        // rather than from the event.
        return event -> controller.setLayerVisible(!controller.isLayerVisible());
    }
}
