package com.sellenia.visualization.detailed;

import java.util.UUID;

/**
 * The strongest Bluetooth radio at a point and the other radios heard there.
 */
public interface BluetoothSignalStrengthDetailedVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedVisualizationValue {

    boolean hasValue();

    UUID getPhysicalSignalSourceId();

    void forEachAccessPointRadioSortedByRssi(BluetoothAccessPointRadioOperation operation);
}
