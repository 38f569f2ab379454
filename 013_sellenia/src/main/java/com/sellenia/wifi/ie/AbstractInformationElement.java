package com.sellenia.wifi.ie;

import java.util.Arrays;

/**
 * Base of the information elements. It holds the raw payload an element was parsed from, if any;
 * elements of the same class with the same payload are equal (subclasses may compare their own
 * fields too). The short description is the element's text form.
 */
public abstract class AbstractInformationElement implements InformationElementAnalysis {

    private int length;
    private byte[] data = new byte[0];

    /**
     * Keeps the payload and its length.
     */
    @Override
    public void set(int length, byte[] data) {
        this.length = length;
        this.data = data;
    }

    @Override
    public int getLenght() {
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

    @Override
    public int hashCode() {
        return getClass().hashCode() ^ Arrays.hashCode(data);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        return Arrays.equals(data, ((AbstractInformationElement) obj).data);
    }
}
