/*
 * Defines what a planning UI must offer: visibility, setup with a model and a planning-started
 * listener, error reporting, per-map problem lists with open-map actions, and a message when the
 * planning requirements are not met.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.planning.api.model.AreaPlanningRequirementFulfillmentInfo;
import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.util.collections.DiverseObjectPair;
import com.sellenia.wifi.FrequencyBand;

import java.util.List;
import java.util.Map;

public interface PlanningView
{

    void setVisible(boolean attribute);

    void setProblemsVisible(boolean getProblemsVisiblity);

    boolean isVisible();
    
    void initialize(AutoPlannerModel model, UpdateListener planningStartedListener);

    void reportError(PlanningException e);

    /**
     * Both maps are keyed by survey map. The java.util.Map import takes the short name, so the
     * survey type is written fully qualified.
     */
    void setPlanningProblems(Map<com.sellenia.survey.model.map.Map, List<PlanningProblem>> planningProblemsByMap, Map<com.sellenia.survey.model.map.Map, Runnable> openMapActionsByMap);

    /**
     * Keys pair an id of type Long with a frequency band, each mapped to its fulfilment info.
     */
    void showPlanningRequirementsFailedMessage(
            Map<DiverseObjectPair<Long, FrequencyBand>, AreaPlanningRequirementFulfillmentInfo> initialFulfillmentInfos);

}
