package com.sellenia.visualization.detailed;

import com.sellenia.wifi.FrequencyBand;

import java.util.UUID;

/**
 * Access points in one contention domain at a point, in all and per band, with each radio's
 * neighbors heard there.
 */
public interface APsInContentionDomainDetailedVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedVisualizationValue {

    /**
     * A neighbor radio and its raw signal strength, dBm.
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

    int getMaxAPsInContentionDomain();

    boolean hasRadiosInBand(FrequencyBand band);

    int getMaxAPsInContentionDomainIn(FrequencyBand band);

    void forEachRadioSortedByRssi(FrequencyBand band, APsInContentionDomainRadioOperation operation);
}
