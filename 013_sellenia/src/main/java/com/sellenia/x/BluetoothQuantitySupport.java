package com.sellenia.x;

/**
 * Quantity support of Bluetooth radios. Nothing calls members on it.
 */
public interface BluetoothQuantitySupport {
}
