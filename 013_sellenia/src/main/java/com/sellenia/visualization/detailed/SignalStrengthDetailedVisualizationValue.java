/*
 * Detailed per-point signal strength. It holds the slot, the distance to the nearest measurement
 * and optional channel or n-th-strongest selections. It iterates radios sorted by RSSI and returns
 * DataStatistics for each signal source UUID.
 */
package com.sellenia.visualization.detailed;

import com.sellenia.visualization.detailed.rf.DataStatistics;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;

import java.util.Optional;
import java.util.UUID;

public interface SignalStrengthDetailedVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedVisualizationValue {
    /**
     * Identifies the radio currently selected: its source UUID and channel.
     */
    interface SelectedRadioInfo {
        UUID getPhysicalSignalSourceId();
        NextGenerationRadioBandChannel getChannel();
    }

    boolean hasValue();

    double getNearestMeasurementDistanceM();
    int getSlotID();
    Optional<Integer> getUserSelectedChannelNumber();
    /**
     * Empty Optionals here mean the user made no such selection.
     */
    Optional<Integer> getNthStrongestSelection();

    void forEachAccessPointRadioSortedByRssi(WifiAccessPointRadioOperation operator);

    DataStatistics getDetailedDataStatisticsFor(UUID physicalSignalSourceId);
    int getNumberOfRadios();

    SelectedRadioInfo getSelectedRadioInfo();
}
