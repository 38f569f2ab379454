package com.sellenia.ble.ad;

/**
 * An element that also keeps its raw length byte and data, for analysis.
 */
public interface BleAdTypeElementAnalysis extends BleAdTypeElement {

    void set(int length, byte[] data);

    int getLength();

    byte[] getData();
}
