package com.sellenia.ble.ad;

/**
 * Base of the parsed elements: keeps the raw length and data the parser hands over for analysis.
 */
public abstract class AbstractBleAdTypeElement implements BleAdTypeElementAnalysis {

    private int length;
    private byte[] data = new byte[0];

    @Override
    public void set(int length, byte[] data) {
        this.length = length;
        this.data = data;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public String describeShort() {
        return toString();
    }
}
