/*
 * Turns one map region into a PlanningAreaComposite by chaining the default selectors. The AP
 * deployment selector clips the region by holes on the floor above, when a coordinate system
 * manager is given; the client selector clips the original region by holes on its own floor; the
 * target selector combines the two results into a list of target areas. initialize must run before
 * processPlanningArea, since both clipping selectors read hole data set up there. A null input,
 * any stage yielding null, or no target areas makes the call return null.
 */
package com.sellenia.planning.ess.environment.impl;

import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.modelservice.EnvironmentStructureService;
import com.sellenia.modelservice.MapMultiPolygonRegion;
import com.sellenia.planning.api.environment.PlanningAreaComposite;
import com.sellenia.planning.ess.environment.ApDeploymentAreaSelector;
import com.sellenia.planning.ess.environment.ClientAreaSelector;
import com.sellenia.planning.ess.environment.PlanningAreaSelector;
import com.sellenia.planning.ess.environment.TargetPlanningAreaSelector;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.util.id.IdManager;
import com.sellenia.util.id.UnsynchronizedIdManager;
import com.sellenia.visualization.PlanningCoverageAreas;

import java.util.List;
import java.util.Optional;

import org.apache.log4j.Logger;

public class DefaultPlanningAreaSelector implements PlanningAreaSelector {
    private static Logger logger = Logger.getLogger("com.sellenia.planning.system.areas");

    private IdManager idManager;
    private ApDeploymentAreaSelector apDeploymentAreaSelector;
    private ClientAreaSelector clientAreaSelector;

    private TargetPlanningAreaSelector targetPlanningAreaSelector;

    /**
     * setDebug is never called on these selectors here, so their initialize skips all debug
     * plotting.
     */
    public DefaultPlanningAreaSelector() { 
        idManager = new UnsynchronizedIdManager();
        apDeploymentAreaSelector = new DefaultApDeploymentAreaSelector();
        clientAreaSelector = new DefaultClientAreaSelector();
        targetPlanningAreaSelector = new DefaultTargetPlanningAreaSelector();
    }

    /**
     * Both selectors get the same inputs, and each builds its own hole map.
     */
    public void initialize(PlanningCoverageAreas coverageAreas,  EnvironmentStructureService environment, Optional<CoordinateSystemManager> coordinateSystemManager) { 
        apDeploymentAreaSelector.initialize(coverageAreas, environment, coordinateSystemManager);
        clientAreaSelector.initialize(coverageAreas, environment, coordinateSystemManager);
    }

    public PlanningAreaComposite processPlanningArea(MapMultiPolygonRegion multiPolyReg) {
        // The id is taken before the null checks, so a call that returns null still calls
        // createId.
        int id = idManager.createId();

        if (multiPolyReg == null) { 
            return null;
        }
        MapMultiPolygonRegion origin = multiPolyReg;
        multiPolyReg = apDeploymentAreaSelector.selectArea(multiPolyReg);
        if (multiPolyReg == null) { 
            return null;
        }

        MapMultiPolygonRegion origin2 = multiPolyReg;
        // client area is selected from the original region, not from the AP deployment area
        multiPolyReg = clientAreaSelector.selectArea(origin);
        if (multiPolyReg == null) { 
            return null;
        }      
        
        // The target selector receives the AP deployment polygon first and the client polygon
        // second, matching its parameter order.
        List<MultiPolygon2D> targetPlanningAreas = targetPlanningAreaSelector.selectTargetPlanningArea(origin2.getMapPolygon().getPolygon(), multiPolyReg.getMapPolygon().getPolygon());
        if (targetPlanningAreas == null || targetPlanningAreas.isEmpty()) { 
            return null;
        }

        // The composite keeps the original region as given, alongside both clipped polygons and
        // the target list.
        return new PlanningAreaComposite(id, origin, origin2.getMapPolygon().getPolygon(), multiPolyReg.getMapPolygon().getPolygon(), targetPlanningAreas);
    }


}
