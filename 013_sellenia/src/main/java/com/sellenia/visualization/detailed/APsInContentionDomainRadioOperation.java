package com.sellenia.visualization.detailed;

import com.sellenia.visualization.detailed.APsInContentionDomainDetailedVisualizationValue.NeighborRadioSignalInfo;

import java.util.List;
import java.util.UUID;

/**
 * Receives the radios of a contention domain value, one call a radio.
 */
@FunctionalInterface
public interface APsInContentionDomainRadioOperation {

    void radio(UUID radioPssid, double signalStrengthdBm, List<NeighborRadioSignalInfo> neighborInfo);
}
