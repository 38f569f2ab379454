/*
 * Stand-in for the visualization engine's propagation/obstacle model (com.sellenia.accesspoint.MapLookupFactory, in
 * no part; the engine's obfuscated classes are its internals). Makes the map lookup of a model service: its maps
 * by id.
 */
package com.sellenia.accesspoint;

import com.sellenia.modelservice.Map;
import com.sellenia.modelservice.ModelService;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;

import java.util.HashMap;
import java.util.Iterator;

public class MapLookupFactory {

    private final ModelService modelService;

    public MapLookupFactory(ModelService modelService, CoordinateSystemManager coordinateSystem) {
        this.modelService = modelService;
    }

    public MapLookup create() {
        java.util.Map<Long, Map> maps = new HashMap<>();
        for (Iterator<Map> i = modelService.allMaps(); i.hasNext();) {
            Map map = i.next();
            maps.put(map.getId(), map);
        }
        return maps::get;
    }
}
