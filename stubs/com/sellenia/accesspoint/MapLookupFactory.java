/*
 * Stand-in for the visualization engine's propagation/obstacle model (com.sellenia.accesspoint.MapLookupFactory, in
 * no part; the engine's obfuscated classes are its internals). Makes the map lookup of a model service: a model
 * map id with the UUID of the domain map it was made from.
 */
package com.sellenia.accesspoint;

import com.sellenia.modelservice.ModelService;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;

public class MapLookupFactory {

    private final ModelService modelService;

    public MapLookupFactory(ModelService modelService, CoordinateSystemManager coordinateSystem) {
        this.modelService = modelService;
    }

    public MapLookup create() {
        return mapId -> new MapLookup.MapEntry(mapId, modelService.getDomainToModelIdMapper().getDomainId(mapId));
    }
}
