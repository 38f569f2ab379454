package com.sellenia.visualization.detailed;

/**
 * Bluetooth coverage at a point: the radios heard there above the signal strength limit.
 */
public interface BluetoothCoverageDetailedVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedVisualizationValue {

    boolean hasValue();

    double getSignalStrengthLimitdBm();

    void forEachAccessPointRadioSortedByRssi(BluetoothAccessPointRadioOperation operator);
}
