/*
 * Looks up one coverage area's planning requirement by requirement type, area id and band.
 */
package com.sellenia.planning.api.requirements;

import com.sellenia.wifi.FrequencyBand;

import java.util.UUID;

public interface CoverageRequirementProvider {

	PlanningRequirement getRequirementsForCoverageAreaInBand(
			String requirementsType,
			UUID requirementId,
			FrequencyBand band);
}
