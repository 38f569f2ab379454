/*
 * Turns each map's coverage-area polygons into planning areas through a
 * DefaultPlanningAreaSelector. initialize must run before build, since build reads the coverage
 * areas it stores. build groups non-empty planning areas by map id and records, for each planning
 * area id, the context id of the coverage region it came from.
 */
package com.sellenia.planning.ess.system.impl;

import com.sellenia.modelservice.EnvironmentStructureService;
import com.sellenia.modelservice.MapMultiPolygonRegion;
import com.sellenia.planning.api.environment.PlanningAreaComposite;
import com.sellenia.planning.api.environment.PlanningAreas;
import com.sellenia.planning.ess.environment.PlanningAreaSelector;
import com.sellenia.planning.ess.environment.impl.DefaultPlanningAreaSelector;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.visualization.PlanningCoverageAreas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.log4j.Logger;

public class InitialPlanningAreaBuilder {
    private static Logger logger = Logger.getLogger("com.sellenia.planning.system.areas");
    private PlanningCoverageAreas planningCoverageAreas;
    private PlanningAreaSelector planningAreaSelector = new DefaultPlanningAreaSelector();

    /**
     * Returns this so build can be chained directly.
     */
    public InitialPlanningAreaBuilder initialize(PlanningCoverageAreas planningCoverageAreas, EnvironmentStructureService esService, Optional<CoordinateSystemManager> optionalCoordinateSystemManager) {
        this.planningCoverageAreas = planningCoverageAreas;
        this.planningAreaSelector.initialize(planningCoverageAreas, esService, optionalCoordinateSystemManager);


        return this;
    }

    public PlanningAreas build() {
        Map<Long, List<PlanningAreaComposite>> result = new HashMap();
        // Planning area id mapped to its source region's context id; a repeated planning area id
        // keeps the last context id.
        HashMap planningAreaToContextId = new HashMap();
        Iterator entryIt = this.planningCoverageAreas.getCoverageAreaPolygonsForMaps().entrySet().iterator();

        while(entryIt.hasNext()) {
            Map.Entry<Long, List<MapMultiPolygonRegion>> entry = (Map.Entry)entryIt.next();
            Long mapId = entry.getKey();
            List<PlanningAreaComposite> areas = new ArrayList();
            entry.getValue().forEach((mmpr) -> {
                PlanningAreaComposite pac = this.planningAreaSelector.processPlanningArea(mmpr);
                // Null or empty results are logged and dropped, so they appear in neither map.
                if (pac != null && !pac.isEmpty()) {
                    areas.add(pac);
                    planningAreaToContextId.put(pac.getPlanningAreaId(), mmpr.getContextId());
                } else {
                    logger.warn("Processing coverageArea:" + mmpr + " produced empty planningArea");
                }

            });
            // A map whose regions all produced nothing gets no entry at all rather than an empty
            // list.
            if (areas != null && !areas.isEmpty()) {
                result.put(mapId, areas);
            }
        }

        return new PlanningAreas(result, planningAreaToContextId);
    }
}
