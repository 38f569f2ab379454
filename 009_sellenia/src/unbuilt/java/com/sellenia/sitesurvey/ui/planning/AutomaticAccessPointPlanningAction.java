/*
 * Menu action that opens the automatic planning view. Its label comes from the message bundle, and
 * it follows the application-locked property from the helper. Before opening the view it checks
 * the automatic planning feature and stops if that check reports the feature disabled.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.license.features.FeatureManager.Feature;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class AutomaticAccessPointPlanningAction extends DisableableAction {

    private final AutoPlanningController planningController;

    public AutomaticAccessPointPlanningAction(AutoPlanningController planningController, DisableableActionHelper actionHelper) {
        super(Messages.getString("PlanningSummaryView.AiPlanner"), actionHelper.applicationLockedProperty());
        this.planningController = planningController;
    }

    private void doAction(ActionEvent event) {
        // Returns without opening anything when the feature check reports it disabled; the check
        // itself shows the warning.
        if (FeatureManager.getInstance().isDisabledWithWarning(Feature.AUTOMATIC_PLANNING)) {
            return;
        }
        planningController.showView();
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return this::doAction;
    }

}
