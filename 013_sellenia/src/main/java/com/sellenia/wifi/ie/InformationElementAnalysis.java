/*
 * Adds settable access to an element's id and data, with length and data readback.
 */
package com.sellenia.wifi.ie;

public interface InformationElementAnalysis extends InformationElement {

    public abstract void set(int id, byte[] data);

    public abstract int getLenght();

    public abstract byte[] getData();
}
