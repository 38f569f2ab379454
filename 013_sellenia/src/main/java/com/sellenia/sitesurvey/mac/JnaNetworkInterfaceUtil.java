/*
 * Reads the network adapter list from the Windows IP Helper library through JNA structure
 * mappings. listInterfaces, which NetworkInterfaceUtil.listInterfaces calls on every system but
 * Linux, fills a fixed block of 50 adapter records with GetAdaptersInfo. It then follows each
 * record's Next pointer and maps MAC address to adapter description, turning any failure into an
 * empty map. The print methods are console diagnostics. printAdaptersInfo walks the same list.
 * printAdaptersAddresses sizes a buffer with one GetAdaptersAddresses call and fills it with a
 * second.
 */
package com.sellenia.sitesurvey.mac;

import com.sellenia.sitesurvey.util.NetworkInterface;
import com.sellenia.sitesurvey.windows.IP_ADAPTER_ADDRESSES;
import com.sellenia.sitesurvey.windows.IP_ADAPTER_INFO;
import com.sellenia.sitesurvey.windows.Iphlpapi;
import com.sellenia.wifi.MACAddress;
import com.sun.jna.Memory;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.NativeLongByReference;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;

public class JnaNetworkInterfaceUtil {

    private static final Logger LOGGER = Logger.getLogger(JnaNetworkInterfaceUtil.class);

    public static void main(String[] args) {
        printAdaptersAddresses();
    }

    private static void printAdaptersInfo() {
        IP_ADAPTER_INFO pAdapterInfo = new IP_ADAPTER_INFO();
        // toArray lays the 10 records out in one contiguous native block, and the byte size passed
        // in is one record's size times 10.
        Structure[] pAdapters = pAdapterInfo.toArray(new Structure[10]);
        int size = pAdapterInfo.size()*pAdapters.length;
        NativeLongByReference retSize = new NativeLongByReference(new NativeLong(size));
        int result = Iphlpapi.INSTANCE.GetAdaptersInfo(pAdapters, retSize);
        PrintStream out = System.out;
        // Any nonzero result is printed and ends the method; there is no retry with a larger
        // block.
        if(result != 0) {
            out.println("Error: " + result);
            return;
        }
        // The walk starts at the first record and continues through Next pointers until one is
        // null.
        IP_ADAPTER_INFO next = (IP_ADAPTER_INFO) pAdapters[0];
        while(next != null) {
            // Only 6-byte hardware addresses are printed; records of other lengths are skipped,
            // but the walk still moves on.
            if(next.AddressLength == 6) {
                MACAddress mac = MACAddress.from(Arrays.copyOf(next.Address, 6));
                out.println();
                out.println(" ----------------------------------------------- ");
                out.println("MAC: " + mac);
                out.println("Name: " + stringFrom(next.AdapterName));
                out.println("Description: " + stringFrom(next.Description));
                out.println("DHCP Enabled: " + next.DhcpEnabled);
                out.println("Ip Address: " + stringFrom(next.IpAddressList.IpAddress.String));
                out.println("Gateway: " + stringFrom(next.GatewayList.IpAddress.String));
                out.println("DHCP Server" + stringFrom(next.DhcpServer.IpAddress.String));
                out.println("Has Wins: " + next.HaveWins);
                out.println("Primary Wins: " + stringFrom(next.PrimaryWinsServer.IpAddress.String));
                out.println("Secondary Wins: " + stringFrom(next.SecondaryWinsServer.IpAddress.String));
                out.println("Lease obtained: " + next.LeaseObtained);
                out.println("Lease expires: " + next.LeaseExpires);
            }
            Pointer ptr = next.Next;
            if(ptr == null) {
                next = null;
            }
            else {
                next = IP_ADAPTER_INFO.fromPointer(ptr);
            }
        }
    }

    private static void printAdaptersAddresses() {
        new IP_ADAPTER_ADDRESSES();
        // Starting with size 0 and no buffer makes the first call report in retSize how many bytes
        // it needs.
        NativeLongByReference retSize = new NativeLongByReference(new NativeLong(0));
        Memory buf = null;
        // The same flags go to both calls, so the size measured by the first call applies to the
        // second.
        NativeLong flags = new NativeLong(175);

        NativeLong result = Iphlpapi.INSTANCE.GetAdaptersAddresses(new NativeLong(0L), flags, null, buf, retSize);
        long size = retSize.getValue().longValue();
        // A reported size of 0 leaves nothing to read, and the method prints nothing.
        if (size == 0) {
            return;
        }

        // Result 111 from the first call is taken as the signal to allocate the reported size and
        // call again; any other code skips the second call and is checked below.
        if (result.intValue() == 111 ){
            buf = new Memory(size);
            result = Iphlpapi.INSTANCE.GetAdaptersAddresses(new NativeLong(0L), flags, null, buf, retSize);
            // If the needed size differs after the second call, the buffer may not hold what was
            // measured, so the method warns and stops.
            if (retSize.getValue().longValue() != size) {
                LOGGER.warn("Error when calling GetAdaptersAddresses. Output buffer size changed" + result);
                return;
            }
        }
        PrintStream out = System.out;
        if(result.intValue() != 0) {
            out.println("Error: " + result.intValue());
            return;
        }        

        IP_ADAPTER_ADDRESSES next = IP_ADAPTER_ADDRESSES.fromPointer(buf);
        while(next != null) {
            MACAddress mac = null;
            // The MAC is read only for adapters with a first gateway address and OperStatus 1, and
            // only those are printed; the GUID bytes are built for every adapter.
            boolean isNotVirtualAdapter = next.FirstGatewayAddress != null;
            boolean isAdapterEnabled = next.OperStatus == 1;
            if(isNotVirtualAdapter && isAdapterEnabled) {
                // Get mac address from AdapterAddresses.PhysicalAddress
                byte[] macAddr = new byte[6];
                // Copies the first 6 bytes of PhysicalAddress, whatever the adapter's actual
                // address length.
                System.arraycopy(next.PhysicalAddress, 0, macAddr, 0, macAddr.length);
                mac = MACAddress.from(macAddr);
            }
            // Get guid from AdapterAddresses.NetworkGuid
            byte[] guid = new byte[16];
            // Data1, Data2 and Data3 are written low byte first, followed by the 8 Data4 bytes
            // unchanged; Data1 0x11223344 puts 0x44, 0x33, 0x22, 0x11 into bytes 0 to 3.
            guid[0] = (byte) (next.NetworkGuid.Data1 & 0x00FF);
            guid[1] = (byte) ((next.NetworkGuid.Data1 >> 8) & 0x00FF);
            guid[2] = (byte) ((next.NetworkGuid.Data1 >> 16) & 0x00FF);
            guid[3] = (byte) ((next.NetworkGuid.Data1 >> 24) & 0x00FF);
            guid[4] = (byte) (next.NetworkGuid.Data2 & 0x00FF);
            guid[5] = (byte) ((next.NetworkGuid.Data2 >> 8) & 0x00FF);
            guid[6] = (byte) (next.NetworkGuid.Data3 & 0x00FF);
            guid[7] = (byte) ((next.NetworkGuid.Data3 >> 8) & 0x00FF);
            for (int ii = 0; ii < 8; ii++) {
                guid[8 + ii] = next.NetworkGuid.Data4[ii];
            }                
            if (mac != null) {
                out.println();
                out.println(" ----------------------------------------------- ");
                out.println("MAC: " + mac.toString());
                // nameUUIDFromBytes hashes the 16 bytes with MD5 into a version 3 UUID, so the
                // printed value is derived from the GUID, not equal to it.
                out.println("GUID: " + UUID.nameUUIDFromBytes(guid));
                out.println("Name: " + next.AdapterName);
                out.println("Description: " + next.Description);
                out.println("Transmit speed: " + next.TransmitLinkSpeed);
                out.println("Receive speed: " + next.ReceiveLinkSpeed);
            }
            Pointer ptr = next.Next;
            if(ptr == null) {
                next = null;
            }
            else {
                next = IP_ADAPTER_ADDRESSES.fromPointer(ptr);
            }
        }         
    }

    /**
     * Cuts fixed-size C char arrays at the first zero byte and decodes with the platform default
     * charset: bytes 'e','t','h',0,'x' give "eth", and an array with no zero byte is used whole.
     */
    private static String stringFrom(byte[] bytes) {
        int length = bytes.length;
        for(int ii=0; ii<bytes.length; ++ii) {
            if(bytes[ii] == 0) {
                length = ii;
                break;
            }
        }
        return new String(bytes, 0, length);
    }
    
    public static Map<MACAddress, NetworkInterface> listInterfaces() {
        try {
            Map<MACAddress, NetworkInterface> result = new HashMap<MACAddress, NetworkInterface>();
    		IP_ADAPTER_INFO pAdapterInfo = new IP_ADAPTER_INFO();
    		// Room for 50 adapter records in one native block; a nonzero result is logged and
    		// gives an empty map, with no retry using more records.
    		Structure[] pAdapters = pAdapterInfo.toArray(new Structure[50]);
            int size = pAdapterInfo.size()*pAdapters.length;
            NativeLongByReference retSize = new NativeLongByReference(new NativeLong(size));
            int ret = Iphlpapi.INSTANCE.GetAdaptersInfo(pAdapters, retSize);
            if(ret != 0) {
                LOGGER.warn("Error from GetAdaptersInfo: "+ret);
                return Collections.emptyMap();
            }
            IP_ADAPTER_INFO next = (IP_ADAPTER_INFO) pAdapters[0];
            while(next != null) {
                if(next.AddressLength == 6) {
                    MACAddress mac = MACAddress.from(Arrays.copyOf(next.Address, 6));
                    String interfaceDescription = stringFrom(next.Description);
                    // Keyed by MAC, so a later record with the same address replaces the earlier
                    // one.
                    result.put(mac, new NetworkInterface(mac, interfaceDescription));
                }
                Pointer ptr = next.Next;
                if(ptr == null) {
                    next = null;
                }
                else {
                    next = IP_ADAPTER_INFO.fromPointer(ptr);
                }
            }
            return result;
		}
		catch (Throwable e) {
			// Catching Throwable also covers errors when JNA or Iphlpapi cannot be loaded, so
			// callers get a map, never an exception.
			LOGGER.warn("Could not use Iphlpapi.dll through JNA", e);
			return Collections.emptyMap();
		}               
    }
}
