package com.sellenia.visualization.detailed;

import java.util.UUID;

/**
 * Bluetooth signal strength at a point: the strongest radio and every radio heard there.
 */
public interface BluetoothSignalStrengthDetailedVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedVisualizationValue {

    boolean hasValue();

    UUID getPhysicalSignalSourceId();

    void forEachAccessPointRadioSortedByRssi(BluetoothAccessPointRadioOperation operator);
}
