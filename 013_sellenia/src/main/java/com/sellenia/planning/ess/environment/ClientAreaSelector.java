/*
 * Contract for choosing the client part of a map region. setDebug optionally supplies a print
 * stream pool and a floor loader. initialize loads coverage areas and environment data. selectArea
 * then returns the chosen region for one input region.
 */
package com.sellenia.planning.ess.environment;

import com.sellenia.modelservice.EnvironmentStructureService;
import com.sellenia.modelservice.MapMultiPolygonRegion;
import com.sellenia.planning.api.environment.FloorLoader;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.util.text.PrintStreamPool;
import com.sellenia.visualization.PlanningCoverageAreas;

import java.util.Optional;

public interface ClientAreaSelector {
    public void setDebug(PrintStreamPool pool, FloorLoader debugWorldLoader);

    public void initialize(PlanningCoverageAreas coverageAreas, EnvironmentStructureService environment, Optional<CoordinateSystemManager> coordinateSystemManager);

    public MapMultiPolygonRegion selectArea(MapMultiPolygonRegion region);

}
