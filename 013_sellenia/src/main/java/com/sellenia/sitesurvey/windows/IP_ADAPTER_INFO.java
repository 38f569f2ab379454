/*
 * Gives JNA the layout of one node of the adapter list filled by GetAdaptersInfo, so its fields
 * can be read from the native buffer. fromPointer views one node, and Next leads to the following
 * one.
 */
package com.sellenia.sitesurvey.windows;

import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * IP_ADAPTER_INFO of the Windows IP helper API (GetAdaptersInfo); adapters form a list through
 * Next.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Nm", justification = "C API naming convention used")
public class IP_ADAPTER_INFO extends Structure {
    public Pointer /* IP_ADAPTER_INFO* */ Next;
    public int ComboIndex;
    /**
     * These array sizes must equal the native fixed buffers or later fields shift. Only the first
     * AddressLength bytes of Address are meaningful.
     */
    public byte[] AdapterName = new byte[260];
    public byte[] Description = new byte[132];
    public int AddressLength;
    public byte[] Address = new byte[8];
    public int Index;
    public int Type;
    public int DhcpEnabled;
    public Pointer CurrentIpAddress;
    /**
     * These are embedded structures, not pointers, so each takes its full size in the layout.
     */
    public IP_ADDR_STRING IpAddressList;
    public IP_ADDR_STRING GatewayList;
    public IP_ADDR_STRING DhcpServer;
    public int HaveWins;
    public IP_ADDR_STRING PrimaryWinsServer;
    public IP_ADDR_STRING SecondaryWinsServer;
    /**
     * NativeLong keeps these fields at the platform's native long size, as the native layout
     * requires.
     */
    public NativeLong LeaseObtained;
    public NativeLong LeaseExpires;

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("Next", "ComboIndex", "AdapterName", "Description", "AddressLength", "Address", "Index",
                "Type", "DhcpEnabled", "CurrentIpAddress", "IpAddressList", "GatewayList", "DhcpServer", "HaveWins",
                "PrimaryWinsServer", "SecondaryWinsServer", "LeaseObtained", "LeaseExpires");
    }

    /**
     * Reads the adapter at the pointer; the memory must outlive the structure.
     */
    public static IP_ADAPTER_INFO fromPointer(Pointer pointer) {
        IP_ADAPTER_INFO info = new IP_ADAPTER_INFO();
        // The structure views the native memory rather than copying it first, so that memory must
        // stay allocated while the fields are read.
        info.useMemory(pointer);
        info.read();
        return info;
    }
}
