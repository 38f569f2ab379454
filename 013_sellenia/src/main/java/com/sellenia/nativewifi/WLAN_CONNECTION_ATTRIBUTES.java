package com.sellenia.nativewifi;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * WLAN_CONNECTION_ATTRIBUTES of the WLAN API, read from the memory WlanQueryInterface returns for
 * opcode 7 (current connection). The security attributes at the end are not read.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Nm", justification = "C API naming convention used")
public class WLAN_CONNECTION_ATTRIBUTES extends Structure {

    public int isState;
    public int wlanConnectionMode;
    public char[] strProfileName = new char[256];
    public WLAN_ASSOCIATION_ATTRIBUTES wlanAssociationAttributes;

    public WLAN_CONNECTION_ATTRIBUTES(Pointer pointer) {
        super(pointer);
        read();
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("isState", "wlanConnectionMode", "strProfileName", "wlanAssociationAttributes");
    }
}
