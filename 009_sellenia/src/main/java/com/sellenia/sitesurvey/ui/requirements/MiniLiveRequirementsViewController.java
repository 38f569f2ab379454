/*
 * Forwards each results batch reported by a live requirements controller to a compact indication
 * view, paired with the controller's requirement name.
 */
package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.sitesurvey.survey.requirement.LiveRequirementsController;

public class MiniLiveRequirementsViewController {

    private final LiveRequirementsController liveRequirementsController;

    public MiniLiveRequirementsViewController(LiveRequirementsController liveRequirementsController) {
        this.liveRequirementsController = liveRequirementsController;
    }

    public void connectToView(MiniLiveRequirementsIndication indication) {
        // The requirement name is fetched again for every batch, so a name change reaches the view
        // with the next batch.
        liveRequirementsController.addResultsListener(item -> {
            indication.setCriterionResults(item, liveRequirementsController.getRequirementName());
        });
    }
}
