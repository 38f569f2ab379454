/*
 * Connects a toggle button to a lightweight popup that holds the statistics panel. Selecting the
 * button sends analytics events, notifies the state listener and shows the popup; deselecting it
 * hides the popup. The action handler reads the controller field only when the button is clicked,
 * so that field is already assigned by the time the handler runs.
 */
package com.sellenia.sitesurvey.ui.heatmap.statistics;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.ui.dialog.JfxPopupInvoker;
import com.sellenia.ui.dialog.LightweightPopupController;
import com.sellenia.ui.dialog.PopupAlignment;

import javafx.scene.control.ToggleButton;
import javafx.scene.layout.BorderPane;

public class VisualizationStatisticsPanelController {

    private final ToggleButton button;
    private final BorderPane popupContents;
    private final LightweightPopupController controller;
    private final String tool = AnalyticsToolUsage.VISUALIZATION_STATISTICS.getTypeAsString();

    public VisualizationStatisticsPanelController(ToggleButton button, BorderPane popupContents,
                                                 UpdateListener onStateUpdated, AnalyticsHandler analyticsHandler) {
        this.popupContents = popupContents;
        this.button = initializeButton(popupContents, button, onStateUpdated, analyticsHandler);
        // The button field must be assigned before this call, because the popup invoker is built
        // on that button.
        this.controller = initializePopupController();
    }

    private ToggleButton initializeButton(BorderPane popupContents, ToggleButton button, UpdateListener onStateUpdated,
                                          AnalyticsHandler analyticsHandler) {
        button.setOnAction(actionEvent -> {
            // The listener runs before show(), so any state it updates is in place before the
            // popup appears.
            if (button.isSelected()) {
                analyticsHandler.onSelectionChanged(tool);
                analyticsHandler.onProjectSaved(tool, null, null, null, null,
                        null, null);
                onStateUpdated.stateUpdated();
                controller.show();
                analyticsHandler.onLabelChanged(tool);
            } else {
                controller.hide();
            }
        });
        return button;
    }

    private LightweightPopupController initializePopupController() {
        return new LightweightPopupController(new JfxPopupInvoker(button), popupContents,
                PopupAlignment.LEFT_BELOW, 2, false);
    }

    public void hidePanel() {
        this.controller.hide();
    }

    public boolean isShowing() {
        // Reads the popup's own showing property rather than the button's selection state, so the
        // two can differ if the popup is hidden through hidePanel().
        return this.controller.showingAwtProperty().get();
    }

    public ToggleButton getButton() {
        return button;
    }
}
