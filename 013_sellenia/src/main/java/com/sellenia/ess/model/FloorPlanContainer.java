package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): FloorPlanContainer.
 */
public class FloorPlanContainer {
    private List<FloorPlan> floorPlans = new ArrayList<>();

    public List<FloorPlan> getFloorPlans() {
        return floorPlans;
    }

    public void setFloorPlans(List<FloorPlan> floorPlans) {
        this.floorPlans = floorPlans;
    }
}
