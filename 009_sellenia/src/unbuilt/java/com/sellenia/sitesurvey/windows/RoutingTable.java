/*
 * Gathers Windows adapter data three ways: default IPv4 gateways from GetAdaptersInfo, MAC
 * addresses of up interfaces from java.net.NetworkInterface, and name, MAC and link speeds of up
 * adapters with a gateway from GetAdaptersAddresses. Both native paths let Windows fill a buffer,
 * then walk the returned linked list by rebuilding each node from its Next pointer until it is
 * null. The MAC set is computed once at class initialization and served from a static field.
 * Failures are logged; the gateway list keeps what was collected, while the other two return null.
 */
package com.sellenia.sitesurvey.windows;

import com.sellenia.sitesurvey.model.survey.recording.ping.Host.IPv4;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.MACAddress;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.NativeLongByReference;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoutingTable {

    private static final Logger LOGGER = LoggerFactory.getLogger(RoutingTable.class);
    /**
     * Filled during class initialization, so adapters that come up or go down later are not
     * reflected; it is null when the query failed.
     */
    private static final Set<MACAddress> macs = getMacAddressesOfConnectedAdaptersJava();

    /**
     * Adds the gateway of each adapter whose hardware address is 6 bytes long and whose gateway
     * text is non-empty and not 0.0.0.0.
     */
    public static List<IPv4> listDefaultRoutes() {
        List<IPv4> result = new ArrayList<>();

        try {
            // Try to get adapter info
            IP_ADAPTER_INFO firstNetwork = new IP_ADAPTER_INFO();
            // toArray lays out MAX_ADATER_COUNT (50) structures in one native block, with
            // firstNetwork as element 0, so Windows writes the adapter list into contiguous
            // memory.
            Structure[] networkArray = firstNetwork.toArray(new Structure[Iphlpapi.MAX_ADATER_COUNT]);
            // The length is in bytes: one structure's size times the 50 array slots.
            NativeLongByReference sizePointer = new NativeLongByReference(new NativeLong(firstNetwork.size() * networkArray.length));

            int result2 = Iphlpapi.INSTANCE.GetAdaptersInfo(networkArray, sizePointer);
            // Any non-zero code, including the one returned when the adapters do not fit in 50
            // slots, ends the call with an empty list.
            if (result2 != Iphlpapi.NO_ERROR) {
                LOGGER.warn("Error from GetAdaptersInfo: " + result2);
                return result;
            }

            // Iterate each adapter
            IP_ADAPTER_INFO currentNetwork = (IP_ADAPTER_INFO) networkArray[0];
            while (currentNetwork != null) {
                // Check if it was Ethernet.
                if (currentNetwork.AddressLength == 6) {
                    // Read the value of the default gateway.
                    String defaultGateway = Native.toString(currentNetwork.GatewayList.IpAddress.String);
                    // Blank gateway text is skipped before any parse is attempted.
                    if (!defaultGateway.isEmpty()) {
                        IPv4 ip = IPv4.fromString(defaultGateway);

                        // Skip 0.0.0.0, which is no real gateway address.
                        if (!ip.isZero()) {
                            result.add(ip);
                        }
                    }
                }

                // Next adapter please.
                Pointer nextPointer = currentNetwork.Next;
                if (nextPointer == null) {
                    currentNetwork = null;
                } else {
                    // Each following node is read anew from the native memory that its Next
                    // pointer names.
                    currentNetwork = IP_ADAPTER_INFO.fromPointer(nextPointer);
                }
            }

        } catch (Throwable e) {
            // Catching Throwable also covers the library failing to load; gateways added before a
            // failure are still returned.
            LOGGER.info("Could not use Iphlpapi.dll", e);
        }

        return result;
    }

    /**
     * @return Set of MAC addresses of all {@link NetworkInterface#isUp()} adapters,
     * or null if the adapter list could not be queried.
     */
    public static Set<MACAddress> getMacAddressesOfConnectedAdapters() {
        // Returns the same cached set instance on every call, so all callers share it and may
        // receive null.
        return macs;
    }

    /**
     * @return Set of MAC addresses of all {@link NetworkInterface#isUp()} adapters, or
     * null if the adapter list could not be queried.
     */
    private static Set<MACAddress> getMacAddressesOfConnectedAdaptersJava() {
        LOGGER.debug("Querying list of connected network adapters");
        Set<MACAddress> macs = new HashSet<>();
        // The debug log converts nanoseconds to milliseconds by integer division, so 2,700,000 ns
        // logs as 2 ms.
        final long start = System.nanoTime();

        try {
            Enumeration<NetworkInterface> enm = NetworkInterface.getNetworkInterfaces();
            List<NetworkInterface> nics = Collections.list(enm);
            if (nics == null) {
                return null;
            }
            for (NetworkInterface nic : nics) {
                if (nic == null) {
                    continue;
                }
                byte[] mac = nic.getHardwareAddress();
                // Leaves out interfaces that have no hardware address, are not up, or have an
                // address other than 6 bytes.
                if (mac == null || !nic.isUp() || mac.length != Iphlpapi.MAC_ADDRESS_LENGTH) {
                    continue;
                }

                macs.add(MACAddress.from(nic.getHardwareAddress()));
            }

            LOGGER.debug("Successfully queried connected network adapters. Time taken: " +
                    ((System.nanoTime() - start) / 1000000) + " ms");
            return macs;

        } catch (SocketException e) {
            // A SocketException and any other Throwable both yield null rather than the partly
            // filled set.
            LOGGER.warn("Failed to query network interfaces", e);
            return null;
        } catch (Throwable t) {
            LOGGER.error("Unexpected error when querying network interfaces", t);
            return null;
        }
    }

    /**
     * @return Info of all adapters that are up and have a gateway, an empty set if the
     * required buffer size is zero, or null if the adapter list could not be queried.
     */
    public static Collection<AdapterInfo> getInfoOfConnectedAdaptersNative() {
        LOGGER.trace("Querying list of connected network adapters using JNA");
        Set<AdapterInfo> adapters = new HashSet<>();

        try {
            // Left null for the first call, so Windows only reports the size it needs in
            // pOutBufLen.
            Memory pAdapterAddresses = null;

            NativeLongByReference pOutBufLen = new NativeLongByReference(new NativeLong(0));
            // The flags are distinct bits, so adding them equals OR-ing them: 1+2+4+8+32+128 = 175
            // (0xAF).
            NativeLong flags = new NativeLong(
                    Iphlpapi.GAA_FLAG_SKIP_UNICAST
                    + Iphlpapi.GAA_FLAG_SKIP_ANYCAST
                    + Iphlpapi.GAA_FLAG_SKIP_MULTICAST
                    + Iphlpapi.GAA_FLAG_SKIP_DNS_SERVER
                    + Iphlpapi.GAA_FLAG_SKIP_FRIENDLY_NAME
                    + Iphlpapi.GAA_FLAG_INCLUDE_GATEWAYS // without, gateway is not defined
            );

            NativeLong rc = Iphlpapi.INSTANCE.GetAdaptersAddresses(new NativeLong(Iphlpapi.AF_UNSPEC),
                    flags, null, pAdapterAddresses, pOutBufLen);
            long bufferSize = pOutBufLen.getValue().longValue();
            // A zero size after the first call returns an empty set without allocating memory or
            // checking rc.
            if (bufferSize == 0) {
                return adapters;
            }

            // Only the overflow reply triggers a second call with a buffer of exactly the reported
            // size; any other first reply goes straight to the rc check below.
            if (rc.intValue() == Iphlpapi.ERROR_BUFFER_OVERFLOW) {
                // create a big enough buffer
                pAdapterAddresses = new Memory(bufferSize);
                rc = Iphlpapi.INSTANCE.GetAdaptersAddresses(new NativeLong(Iphlpapi.AF_UNSPEC),
                        flags, null, pAdapterAddresses, pOutBufLen);
            }

            // A failed call, or a reported size that differs from the allocation, returns null
            // instead of walking the buffer.
            if (rc.intValue() != Iphlpapi.NO_ERROR) {
                LOGGER.warn("Error from GetAdaptersAddresses: " + rc);
                return null;

            } else if (pOutBufLen.getValue().longValue() != bufferSize) {
                // The required size changed between the two calls; treat it as a fatal error.
                LOGGER.warn("Error when calling GetAdaptersAddresses. Output buffer size changed" + rc);
                return null;
            }


            // Numbers adapters for trace logs only; it starts at 2 because the first adapter is
            // logged separately just below.
            int adapterIndex = 2;
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Reading information for first adapter");
            }
            IP_ADAPTER_ADDRESSES currentAddr = IP_ADAPTER_ADDRESSES.fromPointer(pAdapterAddresses);
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Successfully read information for first adapter");
            }

            while (currentAddr != null) {

                // The finally block advances to the next node on every pass, including after
                // continue, so a skipped adapter is not revisited forever; an exception still
                // advances, then reaches the outer catch and yields null.
                try {

                    // Check if it was Ethernet.
                    if (currentAddr.PhysicalAddressLength != Iphlpapi.MAC_ADDRESS_LENGTH) {
                        // Skip if obviously wrong.
                        continue;
                    }

                    boolean hasGateway = currentAddr.FirstGatewayAddress != null;
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Found adapter: " +
                                (currentAddr.FriendlyName == null ? "UKNOWN_NAME" : currentAddr.FriendlyName.toString()) +
                                ", " + (hasGateway ? "HasGateway" : "NoGateway") +
                                ", operational status: " + IF_OPER_STATUS.asString(currentAddr.OperStatus));
                    }

                    // Only adapters with a gateway and status Up (1) are kept, so an adapter that
                    // is Down (2) or Dormant (5) is dropped even if it has a gateway.
                    if (hasGateway && currentAddr.OperStatus == IF_OPER_STATUS.IfOperStatusUp) {
                        // Copy the MAC address.
                        byte[] macAddrBytes = new byte[Iphlpapi.MAC_ADDRESS_LENGTH];
                        // Copies exactly 6 bytes out of the structure's address field, so
                        // MACAddress.from receives a 6-byte array.
                        System.arraycopy(currentAddr.PhysicalAddress, 0, macAddrBytes, 0, macAddrBytes.length);
                        MACAddress mac = MACAddress.from(macAddrBytes);

                        // Link speeds in bits per second are divided by 1,000,000, e.g.
                        // 1,000,000,000 becomes 1000 Mbit/s.
                        AdapterInfo info = new AdapterInfo(currentAddr.Description.toString(), mac,
                                DataRate.megaBitsPerSecond(((double) currentAddr.TransmitLinkSpeed) / 1000000),
                                DataRate.megaBitsPerSecond(((double) currentAddr.ReceiveLinkSpeed) / 1000000));
                        adapters.add(info);
                    }

                } finally {
                    // Next adapter please.
                    Pointer nextPointer = currentAddr.Next;
                    // A null Next marks the last adapter and ends the loop.
                    if (nextPointer == null) {
                        currentAddr = null;
                    } else {
                        if (LOGGER.isTraceEnabled()) {
                            LOGGER.trace("Reading information for adapter #" + adapterIndex);
                        }
                        currentAddr = IP_ADAPTER_ADDRESSES.fromPointer(nextPointer);
                        if (LOGGER.isTraceEnabled()) {
                            LOGGER.trace("Successfully read information for adapter #" + adapterIndex++);
                        }
                    }
                }

            }


        } catch (Throwable e) {
            LOGGER.warn("Could not use Iphlpapi.dll GetAdaptersAddresses()", e);
            // Any failure, including one while walking the list, discards the adapters found so
            // far and returns null.
            return null;
        }

        return adapters;
    }

}
