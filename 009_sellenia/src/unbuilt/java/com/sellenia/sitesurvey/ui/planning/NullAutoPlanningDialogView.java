/*
 * Implements the auto-planning dialog contract with empty bodies, so code holding this view can
 * call any of its methods without any effect.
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

/**
 * Stateless dialog view that ignores every call, including errors and planning problems, and
 * always reports itself hidden.
 */
public class NullAutoPlanningDialogView implements AutoPlanningDialogViewInterface {
    /**
     * Shared single instance; it keeps no state.
     */
    public final static AutoPlanningDialogViewInterface NULL_VIEW = new NullAutoPlanningDialogView();

    /**
     * The model, listener and estimate provider are discarded, so this view never calls
     * updateListener.
     */
    @Override
    public void initialize(final AutoPlannerModel model,
                           final UpdateListener updateListener,
                           final CapacityPlanningEstimateProvider capacityPlanningEstimateProvider) {
    }

    @Override
    public void setProblemsVisible(boolean visible) {
    }

    @Override
    public void setVisible(boolean show) {
    }

    /**
     * Because setVisible stores nothing, calling setVisible(true) and then isVisible() still
     * yields false.
     */
    @Override
    public boolean isVisible() {
        return false;
    }

    /**
     * The PlanningException is neither logged nor rethrown; it is simply dropped.
     */
    @Override
    public void reportError(final PlanningException e) {
    }

    /**
     * Both maps go unread, so no Runnable in actionsByFloor is ever run by this view.
     */
    @Override
    public void setPlanningProblems(Map<com.sellenia.survey.model.map.Map, List<PlanningProblem>> problems,
                                    Map<com.sellenia.survey.model.map.Map, Runnable> actionsByFloor) {
    }

    /**
     * Requirement failures, keyed by UUID and frequency-band pairs, are ignored.
     */
    @Override
    public void showPlanningRequirementsFailedMessage(Map<DiverseObjectPair<UUID, FrequencyBand>, AreaPlanningRequirementFulfillmentInfo> problems) {
    }
}
