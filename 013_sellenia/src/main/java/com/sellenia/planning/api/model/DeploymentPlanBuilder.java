package com.sellenia.planning.api.model;

import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.ModelService;
import com.sellenia.planning.api.AutoplannerRequiredModules;
import com.sellenia.planning.api.system.PlanningOperation;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * DeploymentPlan builder takes the existing and added access points, makes a
 * deployment plan out of them. This plan can be then used to plan the APs
 */
public interface DeploymentPlanBuilder {

    public static final String NAME = "DeploymentPlanBuilder";

    /**
     * Supplies everything build works from: the model, the floors, the AP UUIDs on those floors,
     * the selected AP type and the radio type for each UUID.
     */
    public void initialize(PlanningOperation operation, ModelService modelService,
            AutoplannerRequiredModules requiredModules, APIdManager uuidCreator, List<Floor> floors,
            Set<UUID> floorAccessPointUUIDs, AccessPointType selectedAccessPointType,
            Map<UUID, RadioType> radioTypeMap);

    public DeploymentPlan build();

}
