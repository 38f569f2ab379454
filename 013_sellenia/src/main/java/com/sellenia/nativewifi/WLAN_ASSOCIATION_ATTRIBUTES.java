/*
 * Mirrors the association part of a current-connection query, held inline in
 * WLAN_CONNECTION_ATTRIBUTES and filled when that structure is read.
 */
package com.sellenia.nativewifi;

import com.sun.jna.NativeLong;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * WLAN_ASSOCIATION_ATTRIBUTES of the WLAN API (rates in kbit/s, signal quality 0 to 100).
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Nm", justification = "C API naming convention used")
public class WLAN_ASSOCIATION_ATTRIBUTES extends Structure {

    public DOT11_SSID dot11Ssid;
    public int dot11BssType;
    public byte[] dot11Bssid = new byte[6];
    public int dot11PhyType;
    /**
     * NativeLong is 32 bits on Windows, matching the native ULONG fields.
     */
    public NativeLong uDot11PhyIndex;
    public NativeLong wlanSignalQuality;
    public NativeLong ulRxRate;
    public NativeLong ulTxRate;

    @Override
    protected List<String> getFieldOrder() {
        // JNA lays out the fields in this order, so the list must match the native declaration.
        return Arrays.asList("dot11Ssid", "dot11BssType", "dot11Bssid", "dot11PhyType", "uDot11PhyIndex",
                "wlanSignalQuality", "ulRxRate", "ulTxRate");
    }
}
