/*
 * Reads a BSS list header from the returned pointer and turns its inline entry array into one
 * WLAN_BSS_ENTRY for each reported item.
 */
package com.sellenia.nativewifi;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * WLAN_BSS_LIST of the WLAN API, read from the memory WlanGetNetworkBssList returns.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Nm", justification = "C API naming convention used")
public class WLAN_BSS_LIST extends Structure {

    public int dwTotalSize;
    public int dwNumberOfItems;
    /**
     * The single element gives read() a first entry at the array's offset, and toArray then
     * extends it to the real count.
     */
    public WLAN_BSS_ENTRY[] wlanBssEntries = new WLAN_BSS_ENTRY[1];

    public WLAN_BSS_LIST(Pointer pointer) {
        super(pointer);
        read();
        // With zero items an empty array is set, so callers can loop without checking the count.
        if (dwNumberOfItems > 0) {
            wlanBssEntries = (WLAN_BSS_ENTRY[]) wlanBssEntries[0].toArray(dwNumberOfItems);
        } else {
            wlanBssEntries = new WLAN_BSS_ENTRY[0];
        }
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("dwTotalSize", "dwNumberOfItems", "wlanBssEntries");
    }
}
