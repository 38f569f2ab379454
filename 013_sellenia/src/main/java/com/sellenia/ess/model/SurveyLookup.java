/*
 * Holds one survey UUID and one floor plan UUID as a pair on top of Base. Both start null, and
 * neither is checked or resolved here.
 */
package com.sellenia.ess.model;

import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): SurveyLookup.
 */
public class SurveyLookup extends Base {
    private UUID surveyId;
    private UUID floorPlanId;

    public UUID getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(UUID surveyId) {
        this.surveyId = surveyId;
    }

    public UUID getFloorPlanId() {
        return floorPlanId;
    }

    public void setFloorPlanId(UUID floorPlanId) {
        this.floorPlanId = floorPlanId;
    }
}
