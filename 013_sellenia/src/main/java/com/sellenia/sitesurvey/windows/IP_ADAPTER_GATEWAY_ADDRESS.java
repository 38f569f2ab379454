/*
 * JNA mirror of the Windows IP Helper IP_ADAPTER_GATEWAY_ADDRESS node, one entry in a singly
 * linked list of an adapter's gateways, each holding a SOCKET_ADDRESS.
 */
package com.sellenia.sitesurvey.windows;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Nm", justification = "C API naming convention used")
public class IP_ADAPTER_GATEWAY_ADDRESS extends Structure {
    public int Length;
    public int Reserved;
    public Pointer /* LP_IP_ADAPTER_GATEWAY_ADDRESS */ Next;
    public SOCKET_ADDRESS Address;

    @Override
    protected List<String> getFieldOrder() {
        // The field order must match the native layout so that JNA computes the right offsets.
        return Arrays.asList("Length", "Reserved", "Next", "Address");
    }

    /**
     * Maps onto the native memory at pointer and copies its fields into Java; following Next means
     * calling this again with that pointer.
     */
    public static IP_ADAPTER_GATEWAY_ADDRESS fromPointer(Pointer pointer) {
        IP_ADAPTER_GATEWAY_ADDRESS gatewayAddress = new IP_ADAPTER_GATEWAY_ADDRESS();
        gatewayAddress.useMemory(pointer);
        gatewayAddress.read();
        return gatewayAddress;
    }
}
