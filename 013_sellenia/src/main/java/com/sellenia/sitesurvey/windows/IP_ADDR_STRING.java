/*
 * JNA mirror of the Windows IP_ADDR_STRING list node, which holds an IPv4 address and its mask as
 * text and uses Next to point at the following node.
 */
package com.sellenia.sitesurvey.windows;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Nm", justification = "C API naming convention used")
public class IP_ADDR_STRING extends Structure {
    public Pointer /* LP_IP_ADDR_STRING */ Next;
    public IP_ADDRESS_STRING IpAddress;
    public IP_ADDRESS_STRING IpMask;
    public int Context;

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("Next", "IpAddress", "IpMask", "Context");
    }

    /**
     * Maps the structure onto the native memory at pointer without calling read(), so its fields
     * stay at Java defaults until read() is called.
     */
    public static IP_ADDR_STRING fromPointer(Pointer pointer) {
        IP_ADDR_STRING addrString = new IP_ADDR_STRING();
        addrString.useMemory(pointer);
        return addrString;
    }
}
