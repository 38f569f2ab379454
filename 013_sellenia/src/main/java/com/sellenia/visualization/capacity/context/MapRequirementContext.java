package com.sellenia.visualization.capacity.context;

import java.util.UUID;

/**
 * How a requirement is shared between the maps of a project.
 */
public interface MapRequirementContext {

    /**
     * @param mapId domain id of the map
     * @return the map's share of the requirement, 0 for a map not in the context
     */
    double getRequirementShareForMap(UUID mapId);
}
