package com.sellenia.visualization;

import com.sellenia.modelservice.MapMultiPolygonRegion;

import java.util.List;
import java.util.Map;

/**
 * The coverage areas planning works in, per map (model map id).
 */
public interface PlanningCoverageAreas {

   boolean isInsideCoverageArea(long mapId, double x, double y);

   Map<Long, List<MapMultiPolygonRegion>> getCoverageAreaPolygonsForMaps();

   List<MapMultiPolygonRegion> getCoverageAreaPolygonsForMap(long mapId);

   /**
    * @return the area of the map's coverage areas, square meters
    */
   double getTotalAreaForMapM2(long mapId);
}
