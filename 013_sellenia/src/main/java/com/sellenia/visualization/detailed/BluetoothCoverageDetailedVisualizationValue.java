package com.sellenia.visualization.detailed;

/**
 * The Bluetooth radios covering a point, and the signal strength a radio needs to count.
 */
public interface BluetoothCoverageDetailedVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedVisualizationValue {

    boolean hasValue();

    double getSignalStrengthLimitdBm();

    void forEachAccessPointRadioSortedByRssi(BluetoothAccessPointRadioOperation operation);
}
