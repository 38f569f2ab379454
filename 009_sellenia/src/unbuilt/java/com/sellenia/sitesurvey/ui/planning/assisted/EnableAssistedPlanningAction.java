/*
 * Toggle action that forwards its selected state to the controller to turn assisted planning on or
 * off; its disabled state is tied to the application-locked property.
 */
package com.sellenia.sitesurvey.ui.planning.assisted;

import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class EnableAssistedPlanningAction extends DisableableAction {
    private final AssistedPlanningController controller;

    public EnableAssistedPlanningAction(String name, AssistedPlanningController controller, DisableableActionHelper actionHelper) {
        super(name, actionHelper.applicationLockedProperty());
        this.controller = controller;
    }

    public void doAction(ActionEvent event) {
        // Reads the selected property when the event fires; through setEnabled, a change from off
        // to on may start a run immediately.
        var selected = selectedProperty().get();
        controller.setEnabled(selected);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return this::doAction;
    }
}
