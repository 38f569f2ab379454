package com.sellenia.visualization.capacity.context;

import java.util.UUID;

/**
 * A requirement shared between maps by the area of each map that needs it.
 */
public interface AreaBasedMapRequirementContext extends MapRequirementContext {

    /**
     * @param mapId domain id of the map
     * @param areaM2 the area of the map that needs the requirement, in square meters
     */
    void addMap(UUID mapId, double areaM2);

    /**
     * Computes the shares once every map is added.
     */
    void initialize();
}
