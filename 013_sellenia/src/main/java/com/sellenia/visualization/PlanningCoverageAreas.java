package com.sellenia.visualization;

import com.sellenia.modelservice.MapMultiPolygonRegion;

import java.util.List;
import java.util.Map;

/**
 * The planning coverage areas of the maps: the regions the planner covers, per map.
 */
public interface PlanningCoverageAreas {

    boolean isInsideCoverageArea(long mapId, double x, double y);

    Map<Long, List<MapMultiPolygonRegion>> getCoverageAreaPolygonsForMaps();

    /**
     * @return the regions of the map, empty for a map without any.
     */
    List<MapMultiPolygonRegion> getCoverageAreaPolygonsForMap(long mapId);

    /**
     * @return the total area of the map's regions in square meters, 0 for a map without any.
     */
    double getTotalAreaForMapM2(long mapId);
}
