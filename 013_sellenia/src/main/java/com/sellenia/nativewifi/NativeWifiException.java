/*
 * Checked base exception for the native wifi package, carrying only a message.
 */
package com.sellenia.nativewifi;

public class NativeWifiException extends Exception {

    private static final long serialVersionUID = 1L;

    public NativeWifiException(String message) {
        super(message);
    }
}
