/*
 * JNA structure mapping the WLAN API's SSID: a native length followed by a fixed buffer of 32
 * bytes.
 */
package com.sellenia.nativewifi;

import com.sun.jna.NativeLong;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * DOT11_SSID of the WLAN API: length and up to 32 bytes.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Nm", justification = "C API naming convention used")
public class DOT11_SSID extends Structure {

    public NativeLong uSSIDLength;
    public byte[] ucSSID = new byte[32];

    @Override
    protected List<String> getFieldOrder() {
        // JNA lays out the fields in this order, so it must match the native declaration.
        // uSSIDLength tells how many of the 32 bytes are used.
        return Arrays.asList("uSSIDLength", "ucSSID");
    }
}
