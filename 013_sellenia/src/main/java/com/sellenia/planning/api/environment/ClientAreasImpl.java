/*
 * Keeps the client polygons of each map id, handing the map as given to MapAreasImpl for storage
 * and lookup.
 */
package com.sellenia.planning.api.environment;

import com.sellenia.geometry2d.MultiPolygon2D;

import java.util.List;
import java.util.Map;

/**
 * ClientAreas given as polygons per map.
 */
public class ClientAreasImpl extends MapAreasImpl implements ClientAreas {

    public ClientAreasImpl(Map<Long, List<MultiPolygon2D>> areasForMaps) {
        super(areasForMaps);
    }
}
