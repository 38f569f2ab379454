/*
 * Contract for turning one map region into a PlanningAreaComposite. initialize takes the coverage
 * areas, the environment and an optional coordinate system manager, after which
 * processPlanningArea handles one region per call.
 */
package com.sellenia.planning.ess.environment;

import com.sellenia.modelservice.EnvironmentStructureService;
import com.sellenia.modelservice.MapMultiPolygonRegion;
import com.sellenia.planning.api.environment.PlanningAreaComposite;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.visualization.PlanningCoverageAreas;

import java.util.Optional;

public interface PlanningAreaSelector {
    public void initialize(PlanningCoverageAreas coverageAreas, EnvironmentStructureService environment, Optional<CoordinateSystemManager> coordinateSystemManager);

    public PlanningAreaComposite processPlanningArea(MapMultiPolygonRegion region);

}
