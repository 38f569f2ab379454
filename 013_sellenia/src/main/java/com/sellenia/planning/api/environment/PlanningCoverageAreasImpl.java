/*
 * Answers coverage queries over regions grouped by map id: whether a point lies inside a region,
 * and the summed area for a map. The constructor stores the given map without copying it and the
 * getter returns it as it is, so later changes to it show in every query.
 */
package com.sellenia.planning.api.environment;

import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.modelservice.MapMultiPolygonRegion;
import com.sellenia.visualization.PlanningCoverageAreas;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Planning coverage areas given as regions per map (the regions the planning areas were made from).
 */
public class PlanningCoverageAreasImpl implements PlanningCoverageAreas {

    private final Map<Long, List<MapMultiPolygonRegion>> regionsForMaps;

    public PlanningCoverageAreasImpl(Map<Long, List<MapMultiPolygonRegion>> regionsForMaps) {
        this.regionsForMaps = regionsForMaps;
    }

    @Override
    public boolean isInsideCoverageArea(long mapId, double x, double y) {
        // An unknown map id gives an empty list, so the answer is false; the first region that
        // contains the point ends the search.
        for (MapMultiPolygonRegion region : getCoverageAreaPolygonsForMap(mapId)) {
            if (region.getMapPolygon().getPolygon().contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Map<Long, List<MapMultiPolygonRegion>> getCoverageAreaPolygonsForMaps() {
        return regionsForMaps;
    }

    @Override
    public List<MapMultiPolygonRegion> getCoverageAreaPolygonsForMap(long mapId) {
        List<MapMultiPolygonRegion> regions = regionsForMaps.get(mapId);
        // Never null, so callers can iterate without a check.
        return regions != null ? regions : Collections.<MapMultiPolygonRegion>emptyList();
    }

    /**
     * A region whose area cannot be computed counts with the area of its bounding box, as in
     * DefaultPlanningCoverageAreas.
     */
    @Override
    public double getTotalAreaForMapM2(long mapId) {
        double total = 0;
        for (MapMultiPolygonRegion region : getCoverageAreaPolygonsForMap(mapId)) {
            MultiPolygon2D polygon = region.getMapPolygon().getPolygon();
            double area = polygon.getArea();
            // Example: a region of 12 m² plus a region of NaN area whose bounding box is 4 by 5
            // gives a total of 32.
            total += Double.isNaN(area) ? polygon.getBounds2D().getArea() : area;
        }
        return total;
    }
}
