/*
 * Swing action, labelled from the message bundle, that only asks the shared planning controller to
 * show its view when triggered and holds no other state.
 */
package com.sellenia.sitesurvey.ui.planning;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AutomaticAccessPointPlanningAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private final PlanningController planningController;

    public AutomaticAccessPointPlanningAction(PlanningController planningController) {
        super(Messages.getString("AutomaticAccessPointPlanningAction.StartAutoPlannerMenuItemText")); //$NON-NLS-1$
        this.planningController = planningController;
    }

    public void actionPerformed(ActionEvent e) {
        planningController.showView();
    }

}
