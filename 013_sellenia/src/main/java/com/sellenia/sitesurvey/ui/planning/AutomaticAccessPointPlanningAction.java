/*
 * Menu action that opens the planning view: its label comes from the message bundle, the helper's
 * applicationLockedProperty is handed to the superclass, and each event calls
 * PlanningController.showView with the window context given at construction.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.locale.Messages;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class AutomaticAccessPointPlanningAction extends DisableableAction {
    
    private final PlanningController planningController;
    private final WindowContext parent;
    
    public AutomaticAccessPointPlanningAction(WindowContext parent, PlanningController planningController, DisableableActionHelper actionHelper) {
        super(Messages.getString("AutomaticAccessPointPlanningAction.StartAutoPlannerMenuItemText"), actionHelper.applicationLockedProperty());
        this.parent = parent;
        this.planningController = planningController;
    }
    
    private void doAction(ActionEvent event) {
        planningController.showView(parent);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // doAction ignores the event itself, so each firing shows the view again with the same
        // parent.
        return event -> doAction(event);
    }
}
