/*
 * JavaFX action that switches assisted planning on through the controller, and is disabled while
 * the application is locked. It never switches planning off.
 */
package com.sellenia.sitesurvey.ui.planning.assisted;

import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class EnableAssistedPlanningAction extends DisableableAction {

    private final AssistedPlanningController controller;

    public EnableAssistedPlanningAction(String text, AssistedPlanningController controller, DisableableActionHelper actionHelper) {
        super(text, actionHelper.applicationLockedProperty());
        this.controller = controller;
    }

    /**
     * Calls setEnabled(true), which starts a run only if planning was previously disabled.
     */
    public void doAction(ActionEvent actionEvent) {
        controller.setEnabled(true);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return ev -> doAction(ev);
    }
}
