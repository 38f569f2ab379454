/*
 * Declares suggesting a new plan, which can end in abort or planning failure, and a way to request
 * abort.
 */
package com.sellenia.planning.ess.system;

import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.planning.api.util.AbortedOperationException;

public interface PlanningService {

    public void abortPlanningOperation();

    void suggestNewPlan() throws AbortedOperationException, PlanningException;

}
