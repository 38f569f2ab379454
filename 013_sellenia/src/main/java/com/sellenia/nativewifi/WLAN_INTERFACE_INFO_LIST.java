/*
 * Reads the interface list header as soon as it is built; getInterfaceInfos then exposes the
 * inline entries as an array.
 */
package com.sellenia.nativewifi;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * WLAN_INTERFACE_INFO_LIST of the WLAN API, read from the memory WlanEnumInterfaces returns.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Nm", justification = "C API naming convention used")
public class WLAN_INTERFACE_INFO_LIST extends Structure {

    public int dwNumberOfItems;
    public int dwIndex;
    /**
     * Only the first inline entry is declared. The rest follow it in native memory.
     */
    public WLAN_INTERFACE_INFO InterfaceInfo;

    public WLAN_INTERFACE_INFO_LIST(Pointer pointer) {
        super(pointer);
        read();
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("dwNumberOfItems", "dwIndex", "InterfaceInfo");
    }

    public WLAN_INTERFACE_INFO[] getInterfaceInfos() {
        // Zero items returns early, so toArray never builds entries past the header.
        if (dwNumberOfItems == 0) {
            return new WLAN_INTERFACE_INFO[0];
        }
        return (WLAN_INTERFACE_INFO[]) InterfaceInfo.toArray(dwNumberOfItems);
    }
}
