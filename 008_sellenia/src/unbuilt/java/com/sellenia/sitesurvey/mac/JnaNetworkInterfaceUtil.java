/*
 * Reads Windows adapter information by calling GetAdaptersInfo from Iphlpapi through JNA. Both
 * main and listInterfaces preallocate a contiguous array of IP_ADAPTER_INFO structures and pass it
 * along with its size in bytes. On success they start at the first element and follow each entry's
 * Next pointer. main prints the details of every adapter that has a six-byte address.
 * listInterfaces builds a map from MAC address to a NetworkInterface named after the adapter
 * description. stringFrom turns the fixed-size, NUL-terminated byte fields into Strings.
 */
package com.sellenia.sitesurvey.mac;

import com.sellenia.sitesurvey.util.NetworkInterface;
import com.sellenia.sitesurvey.windows.IP_ADAPTER_INFO;
import com.sellenia.sitesurvey.windows.Iphlpapi;
import com.sellenia.wifi.MACAddress;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.NativeLongByReference;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class JnaNetworkInterfaceUtil {

    private static final Logger LOGGER =
            Logger.getLogger(JnaNetworkInterfaceUtil.class);

    public static void main(String[] args) {
        IP_ADAPTER_INFO info = new IP_ADAPTER_INFO();
        // toArray lays the 10 structures out in one contiguous native block, so the native call
        // can write consecutive adapter records into it.
        Structure[] adapterInfo = info.toArray(new Structure[10]);
        
        // The buffer length is in bytes: one structure's size times the element count, so 10 times
        // info.size() here.
        NativeLongByReference outBufLen = new NativeLongByReference(new NativeLong(info.size() * adapterInfo.length));
        int result = Iphlpapi.INSTANCE.GetAdaptersInfo(adapterInfo ,outBufLen);
        PrintStream out = System.out;
        // Any non-zero return, including the case where the adapters do not fit in the buffer,
        // prints the code and stops.
        if (result != 0) {
            out.println("Error: " + result);
            return;
        }
        IP_ADAPTER_INFO current = (IP_ADAPTER_INFO)adapterInfo[0];

        while (current != null) {
            if (current.AddressLength == 6) {
                MACAddress mac = MACAddress.from(Arrays.copyOf(current.Address, 6));
                out.println(mac);
                out.println(stringFrom(current.AdapterName));
                out.println(stringFrom(current.Description));
                out.println(current.DhcpEnabled);
                out.println(stringFrom(current.IpAddressList.IpAddress.String));
                out.println(stringFrom(current.GatewayList.IpAddress.String));
                out.println(stringFrom(current.DhcpServer.IpAddress.String));
                out.println(current.HaveWins);
                out.println(stringFrom(current.PrimaryWinsServer.IpAddress.String));
                out.println(stringFrom(current.SecondaryWinsServer.IpAddress.String));
                out.println(current.LeaseObtained);
                out.println(current.LeaseExpires);
            }
            // Each Next pointer is mapped to a fresh structure, and a null pointer ends the walk.
            Pointer next = current.Next;
            if (next == null) {
                current = null;
            } else {
                current = IP_ADAPTER_INFO.fromPointer(next);
            }
        }
    }

    /**
     * Ends at the first zero byte, so { 'e', 't', 'h', 0, 'x' } gives "eth". With no zero byte the
     * whole array is used. The default platform charset decodes the bytes.
     */
    private static String stringFrom(byte[] bytes) {
        int end = bytes.length;
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == 0) {
                end = i;
                break;
            }
        }
        return new String(bytes, 0, end);
    }

    public static Map<MACAddress, NetworkInterface> listInterfaces() {
        try {
            Map<MACAddress, NetworkInterface> results = new HashMap<>();
            IP_ADAPTER_INFO info = new IP_ADAPTER_INFO();
            // This is capable of handling up to 50 network interfaces.
            Structure[] adapterInfo = info.toArray(new Structure[50]);

            // The length covers all 50 slots, and any record beyond them makes the call fail,
            // which returns an empty map.
            NativeLongByReference outBufLen = new NativeLongByReference(new NativeLong(info.size() * adapterInfo.length));
            int result = Iphlpapi.INSTANCE.GetAdaptersInfo(adapterInfo ,outBufLen);
            if (result != 0) {
                LOGGER.warn("Error from GetAdaptersInfo: " + result);
                return Collections.emptyMap();
            }
            IP_ADAPTER_INFO current = (IP_ADAPTER_INFO)adapterInfo[0];

            while (current != null) {
                // Adapters with another address length are skipped. Address may be longer than six
                // bytes, so copyOf keeps only the first six.
                if (current.AddressLength == 6) {
                    MACAddress mac = MACAddress.from(Arrays.copyOf(current.Address, 6));
                    String name = stringFrom(current.Description);
                    // Two adapters reporting the same MAC leave only the later one in the map.
                    results.put(mac, new NetworkInterface(mac, name));
                }
                Pointer next = current.Next;
                if (next == null) {
                    current = null;
                } else {
                    current = IP_ADAPTER_INFO.fromPointer(next);
                }
            }
            return results;
        } catch (Throwable t) {
            LOGGER.warn("Could not use Iphlpapi.dll through JNA", t);
            return Collections.emptyMap();
        }
    }
}
