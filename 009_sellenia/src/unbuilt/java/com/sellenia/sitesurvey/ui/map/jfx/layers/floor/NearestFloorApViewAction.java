/*
 * Toggle action that shows or hides the nearest-floor-AP layer and keeps its label in step. The
 * flag is seeded from the display settings and re-read whenever they notify. Each click flips the
 * flag, writes it back to the settings, then calls update. update swaps the label on the JavaFX
 * thread and sets the layer's visibility.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.floor;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class NearestFloorApViewAction extends BaseAction {

    private final CurrentDisplaySettings currentDisplaySettings;
    private final LayerController nearestFloorApLayerVisibilityController;
    private boolean nearestFLoorAPsShown;

    public NearestFloorApViewAction(CurrentDisplaySettings currentDisplaySettings, LayerController nearestFloorApLayerVisibilityController) {
        super(Messages.getString("NearestFloorAps.hide_floors"));
        this.currentDisplaySettings = currentDisplaySettings;
        this.nearestFloorApLayerVisibilityController = nearestFloorApLayerVisibilityController;
        this.nearestFLoorAPsShown = currentDisplaySettings.isNearestFloorApsVisible();
        update();
        currentDisplaySettings.addUpdateListener(() -> {
            nearestFLoorAPsShown = currentDisplaySettings.isNearestFloorApsVisible();
            update();
        });
    }

    public void update() {
        // Copied into a local so the deferred label change uses the value at call time, not one a
        // later click or settings update has since changed.
        boolean nearestFLoorAPsShown = this.nearestFLoorAPsShown;
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (nearestFLoorAPsShown) {
                setText(Messages.getString("NearestFloorAps.hide_floors"));
            } else {
                setText(Messages.getString("NearestFloorAps.show_floors"));
            }
        });
        // Runs on the calling thread, not inside the deferred block, so the layer's visibility can
        // change before the label does.
        this.nearestFloorApLayerVisibilityController.setLayerVisible(this.nearestFLoorAPsShown);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> {
            this.nearestFLoorAPsShown = !this.nearestFLoorAPsShown;
            // Writing to the settings keeps the stored value in line with the flag that the
            // listener in the constructor re-reads.
            this.currentDisplaySettings.setNearestFloorApsVisible(nearestFLoorAPsShown);
            update();
        };
    }
}
