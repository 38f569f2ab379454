/*
 * Keeps the access point deployment polygons of each map id, handing the map as given to
 * MapAreasImpl for storage and lookup.
 */
package com.sellenia.planning.api.environment;

import com.sellenia.geometry2d.MultiPolygon2D;

import java.util.List;
import java.util.Map;

/**
 * ApDeploymentAreas given as polygons per map.
 */
public class ApDeploymentAreasImpl extends MapAreasImpl implements ApDeploymentAreas {

    public ApDeploymentAreasImpl(Map<Long, List<MultiPolygon2D>> areasForMaps) {
        super(areasForMaps);
    }
}
