package com.sellenia.planning.api.environment;

import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.modelservice.MapMultiPolygonRegion;

import java.util.List;

/**
 * One planning area of a map: the planning coverage region it was made from, the area where access
 * points may be placed, the area of the clients and the target areas the plan must cover.
 */
public class PlanningAreaComposite {

    private final int planningAreaId;
    private final MapMultiPolygonRegion planningCoverageArea;
    private final MultiPolygon2D apDeploymentArea;
    private final MultiPolygon2D clientArea;
    private final List<MultiPolygon2D> targetPlanningArea;

    public PlanningAreaComposite(int planningAreaId, MapMultiPolygonRegion planningCoverageArea,
            MultiPolygon2D apDeploymentArea, MultiPolygon2D clientArea, List<MultiPolygon2D> targetPlanningArea) {
        this.planningAreaId = planningAreaId;
        this.planningCoverageArea = planningCoverageArea;
        this.apDeploymentArea = apDeploymentArea;
        this.clientArea = clientArea;
        this.targetPlanningArea = targetPlanningArea;
    }

    public int getPlanningAreaId() {
        return planningAreaId;
    }

    public MapMultiPolygonRegion getPlanningCoverageArea() {
        return planningCoverageArea;
    }

    public MultiPolygon2D getApDeploymentArea() {
        return apDeploymentArea;
    }

    public MultiPolygon2D getClientArea() {
        return clientArea;
    }

    public List<MultiPolygon2D> getTargetPlanningArea() {
        return targetPlanningArea;
    }

    /**
     * @return true when there is nowhere to place access points or no clients to cover.
     */
    public boolean isEmpty() {
        return apDeploymentArea.isEmpty() || clientArea.isEmpty();
    }
}
