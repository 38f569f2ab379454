/*
 * JNA binding to the Windows IP Helper library, loaded once into INSTANCE, with three native
 * functions declared beside the return codes, address families and GetAdaptersAddresses flag bits
 * that callers pass in or compare results against. Buffer lengths travel into and out of the calls
 * through NativeLongByReference.
 */
package com.sellenia.sitesurvey.windows;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.NativeLongByReference;

public interface Iphlpapi extends Library {

    int NO_ERROR = 0;
    int ERROR_INSUFFICIENT_BUFFER = 122;
    int ERROR_INVALID_PARAMETER = 87;
    int ERROR_NO_DATA = 232;
    int ERROR_NOT_SUPPORTED = 50;
    int ERROR_BUFFER_OVERFLOW = 111;

    /** The maximum number of adapters that will be read. */
    int MAX_ADATER_COUNT = 50;

    /** Structure {@link IP_ADAPTER_INFO} field. */
    int MAC_ADDRESS_LENGTH = 6;

    long AF_UNSPEC = 0x0;
    long AF_INET = 0x2;
    long AF_INET6 = 0x17;

    /**
     * Each flag is a single bit, so several can be combined by OR or, as RoutingTable does, by
     * plain addition.
     */
    long GAA_FLAG_SKIP_UNICAST = 0x0001;
    long GAA_FLAG_SKIP_ANYCAST = 0x0002;
    long GAA_FLAG_SKIP_MULTICAST = 0x0004;
    long GAA_FLAG_SKIP_DNS_SERVER = 0x0008;
    long GAA_FLAG_INCLUDE_PREFIX = 0x0010;
    long GAA_FLAG_SKIP_FRIENDLY_NAME = 0x0020;
    long GAA_FLAG_INCLUDE_WINS_INFO = 0x0040;
    long GAA_FLAG_INCLUDE_GATEWAYS = 0x0080;
    long GAA_FLAG_INCLUDE_ALL_INTERFACES = 0x0100;
    long GAA_FLAG_INCLUDE_ALL_COMPARTMENTS = 0x0200;
    long GAA_FLAG_INCLUDE_TUNNEL_BINDINGORDER = 0x0400;

    /**
     * Loaded when the interface is first initialized; if the library cannot be loaded, that first
     * access throws an error instead of yielding an instance.
     */
    Iphlpapi INSTANCE = Native.load("Iphlpapi", Iphlpapi.class);


    NativeLong GetAdaptersAddresses(NativeLong Family, NativeLong Flags, Pointer Reserved, Memory pAdapterAddresses,
                                    NativeLongByReference pOutBufLen
    );

    int GetAdaptersInfo(Structure[] pAdapterInfo, NativeLongByReference pOutBufLen);

    int GetIpForwardTable(Pointer pIpForwardTable, NativeLongByReference pdwSize, int bOrder);
}
