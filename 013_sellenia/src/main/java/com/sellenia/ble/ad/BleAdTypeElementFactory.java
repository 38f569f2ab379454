package com.sellenia.ble.ad;

/**
 * Recognises one kind of element by its AD type id (and data) and builds it from the data.
 */
public interface BleAdTypeElementFactory {

    boolean matches(int id, byte[] data);

    BleAdTypeElement create(byte[] data) throws BleAdTypeElementFormatException;
}
