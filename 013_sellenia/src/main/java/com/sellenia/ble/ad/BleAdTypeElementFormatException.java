package com.sellenia.ble.ad;

/**
 * The data of an element does not have the form its type requires.
 */
public class BleAdTypeElementFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public BleAdTypeElementFormatException(String message) {
        super(message);
    }
}
