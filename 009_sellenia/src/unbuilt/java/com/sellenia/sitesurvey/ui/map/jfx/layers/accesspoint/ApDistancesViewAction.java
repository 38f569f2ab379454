/*
 * Toggle action that shows or hides the AP distances layer and keeps its menu text, the layer
 * controller and the stored display setting in step. The flag starts from the display settings and
 * is resynced whenever they report an update. Each action event inverts the flag, writes it back
 * to the settings and reapplies it.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class ApDistancesViewAction extends BaseAction {

    private static final String SHOW_AP_DISTANCES_TEXT = Messages.getString("ApDistances.Show");
    private static final String HIDE_AP_DISTANCES_TEXT = Messages.getString("ApDistances.Hide");

    private boolean layerShown;
    private final LayerController apDistancesLayerController;
    private final CurrentDisplaySettings currentDisplaySettings;

    public ApDistancesViewAction(CurrentDisplaySettings currentDisplaySettings,
            LayerController apDistancesLayerController) {
        super(SHOW_AP_DISTANCES_TEXT);
        this.apDistancesLayerController = apDistancesLayerController;
        this.currentDisplaySettings = currentDisplaySettings;
        layerShown = currentDisplaySettings.isApDistancesVisible();
        update();
        currentDisplaySettings.addUpdateListener(() -> {
            layerShown = currentDisplaySettings.isApDistancesVisible();
            update();
        });
    }

    public void update() {
        // The copy is taken now because the text change runs later on the JavaFX thread and must
        // reflect the state at call time.
        boolean showAPs = layerShown;
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (showAPs) {
                setText(HIDE_AP_DISTANCES_TEXT);
            } else {
                setText(SHOW_AP_DISTANCES_TEXT);
            }
        });
        // Visibility is applied on the calling thread, not deferred like the text.
        apDistancesLayerController.setLayerVisible(layerShown);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Each event flips the current state.
        return event -> enable(!layerShown);
    }

    public void enable(boolean visible) {
        this.layerShown = visible;
        currentDisplaySettings.setApDistancesVisible(layerShown);
        update();
    }
}
