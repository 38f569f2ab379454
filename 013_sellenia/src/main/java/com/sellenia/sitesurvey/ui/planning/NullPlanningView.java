/*
 * Null-object PlanningView: every method ignores its arguments, and isVisible returns false. It
 * lets planning code report errors, problems and requirement failures without checking whether a
 * real view exists.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.planning.api.model.AreaPlanningRequirementFulfillmentInfo;
import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.util.collections.DiverseObjectPair;
import com.sellenia.wifi.FrequencyBand;

import java.util.List;
import java.util.Map;

public class NullPlanningView implements PlanningView {
    /**
     * The class keeps no state, so this single instance can be shared.
     */
    public static final PlanningView NULL_VIEW = new NullPlanningView();

    @Override
    public void initialize(AutoPlannerModel model, UpdateListener startOver) {
    }

    @Override
    public void setProblemsVisible(boolean visible) {

    }

    @Override
    public void setVisible(boolean visible) {

    }

    @Override
    public boolean isVisible() {
        // Stays false regardless of setVisible calls.
        return false;
    }

    @Override
    public void reportError(PlanningException problem) {

    }

    @Override
    public void setPlanningProblems(Map<com.sellenia.survey.model.map.Map, List<PlanningProblem>> planningProblems,
            Map<com.sellenia.survey.model.map.Map, Runnable> actions) {

    }

    @Override
    public void showPlanningRequirementsFailedMessage(Map<DiverseObjectPair<Long, FrequencyBand>, AreaPlanningRequirementFulfillmentInfo> failures) {

    }
}
