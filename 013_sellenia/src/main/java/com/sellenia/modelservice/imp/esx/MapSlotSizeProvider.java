package com.sellenia.modelservice.imp.esx;

import com.sellenia.visualization.FillDistanceSetting;

import java.util.HashMap;
import java.util.Map;

/**
 * Slot size per map: the size set for a map, else the slot size of the global fill distance.
 */
public class MapSlotSizeProvider {

    private final FillDistanceSetting globalFillDistanceSetting;
    private final Map<Long, Double> slotSizeByMapId = new HashMap<>();

    public MapSlotSizeProvider(FillDistanceSetting globalFillDistanceSetting) {
        this.globalFillDistanceSetting = globalFillDistanceSetting;
    }

    public void add(long mapId, double slotSizeM) {
        slotSizeByMapId.put(mapId, slotSizeM);
    }

    public double getSlotSizeFor(long mapId) {
        Double slotSizeM = slotSizeByMapId.get(mapId);
        return slotSizeM != null ? slotSizeM : globalFillDistanceSetting.getSlotSize();
    }
}
