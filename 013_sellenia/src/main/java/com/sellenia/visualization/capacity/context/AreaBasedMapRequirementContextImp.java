package com.sellenia.visualization.capacity.context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Each map's share is its area divided by the area of all maps; with no area at all every share
 * is 0.
 */
public class AreaBasedMapRequirementContextImp implements AreaBasedMapRequirementContext {

    private final Map<UUID, Double> areasM2 = new LinkedHashMap<>();
    private final Map<UUID, Double> shares = new LinkedHashMap<>();

    @Override
    public void addMap(UUID mapId, double areaM2) {
        areasM2.merge(mapId, areaM2, Double::sum);
    }

    @Override
    public void initialize() {
        double totalM2 = areasM2.values().stream().mapToDouble(Double::doubleValue).sum();
        shares.clear();
        areasM2.forEach((mapId, areaM2) -> shares.put(mapId, totalM2 > 0 ? areaM2 / totalM2 : 0));
    }

    @Override
    public double getRequirementShareForMap(UUID mapId) {
        return shares.getOrDefault(mapId, 0d);
    }
}
