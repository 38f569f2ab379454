package com.sellenia.visualization.detailed;

import com.sellenia.visualization.detailed.APsInContentionDomainDetailedVisualizationValue.NeighborRadioSignalInfo;

import java.util.List;
import java.util.UUID;

/**
 * Called for each radio of a band at a point, with the neighbors it hears.
 */
@FunctionalInterface
public interface APsInContentionDomainRadioOperation {

    void radio(UUID radioPssid, double signalStrengthdBm, List<NeighborRadioSignalInfo> neighborInfo);
}
