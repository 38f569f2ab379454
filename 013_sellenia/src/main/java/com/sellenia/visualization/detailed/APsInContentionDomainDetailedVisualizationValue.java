package com.sellenia.visualization.detailed;

import com.sellenia.wifi.FrequencyBand;

import java.util.UUID;

/**
 * How many access points share the medium (contention domain) at a point, per band, with the radios
 * heard there and their neighbors.
 */
public interface APsInContentionDomainDetailedVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedVisualizationValue {

    /**
     * A radio that a radio at the point hears, with the signal it is heard at.
     */
    class NeighborRadioSignalInfo {
        public final UUID neighborPssid;
        public final double raw_rssi_dBm;

        public NeighborRadioSignalInfo(UUID neighborPssid, double raw_rssi_dBm) {
            this.neighborPssid = neighborPssid;
            this.raw_rssi_dBm = raw_rssi_dBm;
        }
    }

    boolean hasValue();

    /**
     * The most access points in contention over all bands.
     */
    int getMaxAPsInContentionDomain();

    boolean hasRadiosInBand(FrequencyBand band);

    int getMaxAPsInContentionDomainIn(FrequencyBand band);

    void forEachRadioSortedByRssi(FrequencyBand band, APsInContentionDomainRadioOperation operation);
}
