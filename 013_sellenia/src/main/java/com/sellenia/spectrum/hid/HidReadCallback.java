/*
 * Receives either the bytes of one finished read or its error code.
 */
package com.sellenia.spectrum.hid;

public interface HidReadCallback {
    void dataRead(byte[] data);
    void error(HidError error);
}
