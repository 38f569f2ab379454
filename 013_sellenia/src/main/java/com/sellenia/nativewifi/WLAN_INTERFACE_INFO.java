/*
 * Mirrors one entry of the interface list; WLAN_INTERFACE_INFO_LIST lays these over consecutive
 * memory.
 */
package com.sellenia.nativewifi;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * WLAN_INTERFACE_INFO of the WLAN API: interface GUID, description (UTF-16) and state.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Nm", justification = "C API naming convention used")
public class WLAN_INTERFACE_INFO extends Structure {

    public GUID InterfaceGuid;
    /**
     * JNA maps char to the 2-byte wchar_t on Windows, so this field is 512 bytes of UTF-16 text.
     */
    public char[] strInterfaceDescription = new char[256];
    public int isState;

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("InterfaceGuid", "strInterfaceDescription", "isState");
    }
}
