package com.sellenia.sitesurvey.windows;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class IP_ADAPTER_GATEWAY_ADDRESS extends Structure {

    /**
     * The original Microsoft definition says:<br>
     * {@code typedef struct _IP_ADAPTER_GATEWAY_ADDRESS} <br>
     * {@code { LONG Length;}<br>
     * {@code DWORD Reserved;} <br>
     * {@code struct _IP_ADAPTER_GATEWAY_ADDRESS *Next;}<br>
     * {@code SOCKET_ADDRESS Address; } <br>
     * <br>
     * {@code } IP_ADAPTER_GATEWAY_ADDRESS, *PIP_ADAPTER_GATEWAY_ADDRESS; <br>
     * The next element is kept as a Pointer instead of IP_ADAPTER_GATEWAY_ADDRESS.
     */
    public int Length;
    public int Reserved;
    public Pointer Next;
    public SOCKET_ADDRESS Address;

    /**
     * JNA computes field offsets from this order, so it must match the native member order.
     */
    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("Length", "Reserved", "Next", "Address");
    }

    /**
     * Maps onto existing native memory instead of allocating. Next and Address.lpSockaddr still
     * point into that memory, so it must outlive any walk.
     */
    public static IP_ADAPTER_GATEWAY_ADDRESS fromPointer(Pointer pointer) {
        IP_ADAPTER_GATEWAY_ADDRESS result = new IP_ADAPTER_GATEWAY_ADDRESS();
        result.useMemory(pointer);
        result.read();
        return result;
    }

}
