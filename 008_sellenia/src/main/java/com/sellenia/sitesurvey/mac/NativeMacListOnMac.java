/*
 * Lists the link-level hardware address of each network interface on macOS by calling the C
 * library's getifaddrs through JNA. listInterfaces walks the linked list that call returns,
 * mapping each node's native memory onto an IfAddrs. handleInterface and extractMAC then reread
 * the node's address as a link-layer socket address and keep only six-byte, non-zero addresses.
 * The result is keyed by interface name. freeifaddrs runs only after the whole walk, because every
 * node read lives in the memory of that one list.
 */
package com.sellenia.sitesurvey.mac;

import com.sellenia.wifi.MACAddress;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NativeMacListOnMac {

    // Address family of link-level socket addresses.
    private static final int AF_LINK = 18;

    /**
     * JNA binds each method to the C function of the same name. getifaddrs stores the head of a
     * newly allocated list through ifap and returns -1 on failure, and freeifaddrs releases that
     * whole list given its head.
     */
    public interface CLibrary extends Library {
        int getifaddrs(PointerByReference ifap);
        void freeifaddrs(Pointer ifa);
    }

    /**
     * The nested holder loads the C library the first time INSTANCE is touched, which is the first
     * listInterfaces call, not when the outer class loads.
     */
    private static class RefHolder {

        static CLibrary INSTANCE = Native.loadLibrary("c", CLibrary.class);

    }

    /**
     * Mirrors the C link-layer socket address. read() fills the fields in declaration order, so
     * their types and order must match the native layout. Only the 12 bytes of sdl_data are read,
     * and these hold the interface name followed by the address.
     */
    public static class SockAddrDl extends Structure {

        public byte sdl_len;
        public byte sdl_family;
        public short sdl_index;
        public byte sdl_type;
        public byte sdl_nlen;
        public byte sdl_alen;
        public byte[] sdl_data = new byte[12];

        /**
         * useMemory overlays the structure on the existing native memory instead of allocating its
         * own, and read() then copies the current values into the Java fields.
         */
        public static SockAddrDl fromPointer(Pointer pointer) {
            SockAddrDl result = new SockAddrDl();
            result.useMemory(pointer);
            result.read();
            return result;
        }

    }

    public static class IfAddrs extends Structure {

        public Pointer ifa_next;
        public String ifa_name;
        public int ifa_flags;
        public Pointer ifa_addr;
        public Pointer ifa_netmask;
        public Pointer ifa_dst_addr;
        public Pointer ifa_data;

        /**
         * A null pointer yields null, which is how the walk in listInterfaces detects the end of
         * the list.
         */
        public static IfAddrs fromPointer(Pointer pointer) {
            if (pointer == null)
                return null;
            IfAddrs ifAddrs = new IfAddrs();
            ifAddrs.useMemory(pointer);
            ifAddrs.read();
            return ifAddrs;
        }
    }

    public static Map<String, MACAddress> listInterfaces() {
        Map<String, MACAddress> macs = new HashMap<>();

        PointerByReference ifap = new PointerByReference();

        int result = RefHolder.INSTANCE.getifaddrs(ifap);
        // On failure nothing was allocated, so an empty map is returned without calling
        // freeifaddrs.
        if (result == -1) {
            System.err.println("error in getifaddrs");
            return Collections.emptyMap();
        }

        // The reference's own memory holds the list head, so reading a pointer at offset 0 gives
        // the first node. It is kept in ifPtr because freeifaddrs needs that head.
        Pointer ifPtr = ifap.getPointer().getPointer(0);
        IfAddrs ifAddrs = IfAddrs.fromPointer(ifPtr);
        while (ifAddrs != null) {
            handleInterface(macs, ifAddrs);
            // The last node's ifa_next is null, which ends the loop.
            ifAddrs = IfAddrs.fromPointer(ifAddrs.ifa_next);
        }

        RefHolder.INSTANCE.freeifaddrs(ifPtr);
        return macs;
    }

    private static void handleInterface(Map<String, MACAddress> macs, IfAddrs ifAddr) {

        String interfaceName = ifAddr.ifa_name;
        MACAddress mac = extractMAC(ifAddr);
        if (mac != null) {
            // An interface name seen twice keeps the address from its later node.
            macs.put(interfaceName, mac);
        }

    }

    private static MACAddress extractMAC(IfAddrs ifAddr) {

        // Some nodes carry no address at all.
        if (ifAddr.ifa_addr == null)
            return null;

        SockAddrDl sockAddrDl = SockAddrDl.fromPointer(ifAddr.ifa_addr);
        // getifaddrs also lists IPv4 and IPv6 entries for the same interface, and those have other
        // families, so they are skipped here.
        if (sockAddrDl.sdl_family != AF_LINK)
            return null;

        if (sockAddrDl.sdl_alen != 6)
            return null;

        byte[] sdl_data = sockAddrDl.sdl_data;
        byte[] macBytes = new byte[6];
        // sdl_alen (6) bytes are after the interface name.
        int nameLength = sockAddrDl.sdl_nlen + 1;
        // With sdl_nlen 3, nameLength is 4 and bytes 4 to 9 are copied. With sdl_nlen 7,
        // nameLength is 8, only 4 bytes remain in the 12-byte array, and null is returned.
        if (sdl_data.length - nameLength < 6)
            return null;
        System.arraycopy(sdl_data, nameLength, macBytes, 0, 6);
        if (allZeroes(macBytes))
            // Some interfaces may have all zeroes as MAC address.
            return null;

        MACAddress mac = MACAddress.from(macBytes);
        return mac;
    }

    /**
     * Returns true for an empty array, though here it always receives six bytes.
     */
    private static boolean allZeroes(byte[] macBytes) {
        for (byte each : macBytes) {
            if (each != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Prints one "name: address" line per interface, in HashMap order.
     */
    public static void main(String[] args) {
        for (Map.Entry<String, MACAddress> each : listInterfaces().entrySet()) {
            System.out.println(each.getKey() + ": " + each.getValue());
        }
    }
}
