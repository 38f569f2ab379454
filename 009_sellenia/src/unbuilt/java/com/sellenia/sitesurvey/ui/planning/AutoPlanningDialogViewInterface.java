/*
 * Declares what planning code needs from the auto-planner dialog: building it from a model, update
 * listener and capacity-estimate provider, toggling it and its problem list, and reporting errors,
 * per-map planning problems and failed requirements.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.planning.api.model.AreaPlanningRequirementFulfillmentInfo;
import com.sellenia.planning.api.system.CapacityPlanningEstimate.CapacityPlanningEstimateProvider;
import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.util.collections.DiverseObjectPair;
import com.sellenia.wifi.FrequencyBand;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface AutoPlanningDialogViewInterface {
    void setVisible(boolean visible);

    void setProblemsVisible(boolean visible);

    boolean isVisible();

    /**
     * In AutoPlanningDialogView, the update listener fires after the user confirms planning, and
     * setVisible needs initialize's scheduled work to have run first.
     */
    void initialize(AutoPlannerModel model, UpdateListener updateListener, CapacityPlanningEstimateProvider capacityPlanningEstimateProvider);

    void reportError(PlanningException planningException);

    void setPlanningProblems(Map<com.sellenia.survey.model.map.Map, List<PlanningProblem>> planningProblems,
                             Map<com.sellenia.survey.model.map.Map, Runnable> problemActions);

    void showPlanningRequirementsFailedMessage(Map<DiverseObjectPair<UUID, FrequencyBand>, AreaPlanningRequirementFulfillmentInfo> fulfillmentInfo);
}
