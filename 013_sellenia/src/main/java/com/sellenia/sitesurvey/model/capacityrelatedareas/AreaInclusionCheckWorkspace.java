package com.sellenia.sitesurvey.model.capacityrelatedareas;

import com.sellenia.geometry2d.Polygon2D;

import java.util.HashMap;

/**
 * Keeps the polygons of areas built during a run of inclusion checks, so that each is built once.
 */
public class AreaInclusionCheckWorkspace {

    private final HashMap<CapacityRelatedArea, Polygon2D> polygons = new HashMap<>();

    public Polygon2D getCachedPolygon(CapacityRelatedArea area) {
        return polygons.get(area);
    }

    public void addCachedPolygon(CapacityRelatedArea area, Polygon2D polygon) {
        polygons.put(area, polygon);
    }
}
