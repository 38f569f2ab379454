package com.sellenia.planning.api.environment;

import com.sellenia.geometry2d.MultiPolygon2D;

import java.util.List;
import java.util.Map;

/**
 * TargetPlanningAreas given as polygons per map.
 */
public class TargetPlanningAreasImpl extends MapAreasImpl implements TargetPlanningAreas {

    public TargetPlanningAreasImpl(Map<Long, List<MultiPolygon2D>> areasForMaps) {
        super(areasForMaps);
    }
}
