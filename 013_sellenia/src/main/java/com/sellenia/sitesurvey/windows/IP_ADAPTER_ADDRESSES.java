/*
 * Gives JNA the layout of one native adapter record, so a buffer filled by GetAdaptersAddresses
 * can be read into Java fields. fromPointer reads one node. Next points to the following node, and
 * the address lists and strings stay raw Pointer values.
 */
package com.sellenia.sitesurvey.windows;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.Guid;

import java.util.Arrays;
import java.util.List;

/**
 * IP_ADAPTER_ADDRESSES of the Windows IP helper API (GetAdaptersAddresses), up to NetworkGuid;
 * adapters form a list through Next. Link speeds are in bits per second.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Nm", justification = "C API naming convention used")
public class IP_ADAPTER_ADDRESSES extends Structure {
    /**
     * In the native struct these two ints share an eight-byte union used for alignment; as two
     * ints they fill the same eight bytes.
     */
    public int Length;
    public int IfIndex;
    public Pointer /* IP_ADAPTER_ADDRESSES* */ Next;
    public Pointer AdapterName;
    public Pointer FirstUnicastAddress;
    public Pointer FirstAnycastAddress;
    public Pointer FirstMulticastAddress;
    public Pointer FirstDnsServerAddress;
    public WString DnsSuffix;
    public WString Description;
    public WString FriendlyName;
    /**
     * Fixed arrays must keep their native lengths (8 address bytes, 16 zone indices), or every
     * later field is read from the wrong offset. Only the first PhysicalAddressLength bytes of
     * PhysicalAddress carry the address.
     */
    public byte[] PhysicalAddress = new byte[8];
    public int PhysicalAddressLength;
    public int Flags;
    public int Mtu;
    public int IfType;
    public int OperStatus;
    public int Ipv6IfIndex;
    public int[] ZoneIndices = new int[16];
    public Pointer FirstPrefix;
    public long TransmitLinkSpeed;
    public long ReceiveLinkSpeed;
    public Pointer FirstWinsServerAddress;
    public Pointer /* IP_ADAPTER_GATEWAY_ADDRESS* */ FirstGatewayAddress;
    public int Ipv4Metric;
    public int Ipv6Metric;
    /**
     * The native NET_LUID is 64 bits wide and is read here as a single long.
     */
    public long Luid;
    public SOCKET_ADDRESS Dhcpv4Server;
    public int CompartmentId;
    public Guid.GUID NetworkGuid;

    @Override
    protected List<String> getFieldOrder() {
        // JNA lays out fields in the order of this list, not in declaration order. The list must
        // name every field in native order, spelled exactly as declared.
        return Arrays.asList("Length", "IfIndex", "Next", "AdapterName", "FirstUnicastAddress", "FirstAnycastAddress",
                "FirstMulticastAddress", "FirstDnsServerAddress", "DnsSuffix", "Description", "FriendlyName",
                "PhysicalAddress", "PhysicalAddressLength", "Flags", "Mtu", "IfType", "OperStatus", "Ipv6IfIndex",
                "ZoneIndices", "FirstPrefix", "TransmitLinkSpeed", "ReceiveLinkSpeed", "FirstWinsServerAddress",
                "FirstGatewayAddress", "Ipv4Metric", "Ipv6Metric", "Luid", "Dhcpv4Server", "CompartmentId", "NetworkGuid");
    }

    /**
     * Reads the adapter at the pointer; the memory must outlive the structure.
     */
    public static IP_ADAPTER_ADDRESSES fromPointer(Pointer pointer) {
        IP_ADAPTER_ADDRESSES addresses = new IP_ADAPTER_ADDRESSES();
        // useMemory makes the structure view the native memory instead of its own allocation, and
        // read copies that memory into the fields. Later changes to the memory are not seen until
        // read is called again.
        addresses.useMemory(pointer);
        addresses.read();
        return addresses;
    }
}
