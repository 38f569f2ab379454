package com.sellenia.visualization.detailed.capacity;

import java.util.UUID;
import java.util.function.BiConsumer;

/**
 * The client devices at a point, for the capacity distribution heatmap's tooltip.
 */
public interface DeviceDistributionDetailedVisualizationValue extends CapacityDetailedVisualizationValue {

    /**
     * Visits each radio (pssid) of the slot's selected AP with the number of devices associated
     * to it.
     */
    void forEachAssociationInSlotSelectedAP(BiConsumer<UUID, Double> consumer);
}
