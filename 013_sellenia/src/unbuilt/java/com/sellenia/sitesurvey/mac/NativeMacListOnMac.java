/*
 * Lists link-layer MAC addresses on macOS. It calls getifaddrs through the RefHolder binding,
 * walks the returned linked list of IfAddrs and keeps a 6-byte address per interface name, read
 * from the sockaddr_dl data. NetworkInterfaceUtil.listMacs uses only the map's values.
 */
package com.sellenia.sitesurvey.mac;

import com.sellenia.wifi.MACAddress;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class NativeMacListOnMac {

    private static final int AF_LINK = 18;

    @SuppressWarnings("rawtypes")
    public static Map<String, MACAddress> listInterfaces() {
        HashMap<String, MACAddress> result = new HashMap<String, MACAddress>();
        PointerByReference ref = new PointerByReference();
        int ret = RefHolder.INSTANCE.getifaddrs(ref);
        if(ret == -1) {
            System.err.println("error in getifaddrs");
            return Collections.emptyMap();
        }
        // getifaddrs stores the list head in the reference's memory, so reading the pointer at
        // offset 0 gives the first node, which is also what freeifaddrs must receive.
        Pointer head = ref.getPointer().getPointer(0);

        IfAddrs ifa = IfAddrs.fromPointer(head);

        while(ifa != null) {
            handleInterface(result, ifa);
            ifa = IfAddrs.fromPointer(ifa.ifa_next);
        }
        // Freed only after the walk, because every IfAddrs view reads from this native list.
        RefHolder.INSTANCE.freeifaddrs(head);

        return result;
    }

    private static void handleInterface(HashMap<String, MACAddress> result, IfAddrs i) {
        String name = i.ifa_name;

        MACAddress addr = extractMAC(i);
        if (addr != null) {
            // A later entry with the same name replaces the earlier one.
            result.put(name, addr);
        }
    }

    private static MACAddress extractMAC(IfAddrs i) {
        if (i.ifa_addr == null) {
            return null;
        }
        SockAddrDl addr = SockAddrDl.fromPointer(i.ifa_addr);
        // Entries of other address families, such as IPv4 or IPv6 addresses, give null here.
        if (addr.sdl_family != AF_LINK) {
            return null;
        }
        if (addr.sdl_alen != 6) {
            return null;
        }
        byte[] sdl_data = addr.sdl_data;
        byte[] bs = new byte[6];
        
        // Address bytes are read from one byte past the name length. For a 3-byte name they are
        // copied from indexes 4 to 9, and fewer than 6 bytes after that position gives null.
        int len = addr.sdl_nlen;
        int macpos = len+1;
        int length = sdl_data.length-macpos;
        if(length < 6) {
            return null;
        }

        System.arraycopy(sdl_data, macpos, bs, 0, 6);
        // An all-zero address is treated as absent.
        if(allZeroes(bs)) {
            return null;
        }
        return MACAddress.from(bs);
    }

    private static boolean allZeroes(byte[] data) {
        for (byte b : data) {
            if(b != 0) {
                return false;
            }
        }
        return true;
    }

    public static void main(String[] args) {
        for (Map.Entry<String, MACAddress> e: listInterfaces().entrySet()) {
            System.out.println(e.getKey() +": "+e.getValue());
        }
    }
}
