package com.sellenia.visualization.capacity.context;

import java.util.List;
import java.util.UUID;

/**
 * A requirement shared between areas, each on a map.
 */
public interface AreaRequirementContext extends RequirementContext {

    void addArea(UUID areaID, UUID areaMapId, double share);

    double getRequirementShareForArea(UUID areaID);

    List<UUID> getAreaIds();

    UUID getAreaMapId(UUID areaID);
}
