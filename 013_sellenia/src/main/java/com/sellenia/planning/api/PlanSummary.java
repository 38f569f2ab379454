/*
 * Describes the outcome of a plan: the number of composite access points, the deployment area,
 * whether requirements were met and which area and band pairs failed, plus merging with another
 * summary.
 */
package com.sellenia.planning.api;

import com.sellenia.planning.api.model.AreaPlanningRequirementFulfillmentInfo;
import com.sellenia.util.collections.DiverseObjectPair;
import com.sellenia.wifi.FrequencyBand;

import java.util.Collections;
import java.util.Map;

public interface PlanSummary {
    /**
     * Empty summary: zero counts and area, requirements reported as unfulfilled, an immutable
     * empty failure map, and a merge that ignores its argument.
     */
    PlanSummary NONE = new PlanSummary() {
        @Override
        public int getNumberOfCompositeAps() {
            return 0;
        }
        
        @Override
        public double getTotalApDeploymentAreaM2() {
            return 0.;
        }

        @Override
        public void merge(PlanSummary summary) {}

		@Override
		public boolean wereRequirementsFulfilled() {
			return false;
		}

        @Override
        public Map<DiverseObjectPair<Long, FrequencyBand>, AreaPlanningRequirementFulfillmentInfo> getFailedRequirementsInAreas() {
            return Collections.emptyMap();
        }
    };

	int getNumberOfCompositeAps();

	double getTotalApDeploymentAreaM2();

	void merge(PlanSummary summary);

	boolean wereRequirementsFulfilled();

    Map<DiverseObjectPair<Long, FrequencyBand>, AreaPlanningRequirementFulfillmentInfo> getFailedRequirementsInAreas();

}
