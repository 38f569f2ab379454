/*
 * Chooses how to find this machine's network adapters by operating system. On OS X, listMacs
 * collects the MAC values from NativeMacListOnMac's getifaddrs walk; on every other system it
 * returns the keys of listInterfaces. listInterfaces reads java.net.NetworkInterface on Linux and
 * otherwise delegates to JnaNetworkInterfaceUtil. Either way it yields a map from MAC address to
 * NetworkInterface.
 */
package com.sellenia.sitesurvey.mac;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.util.NetworkInterface;
import com.sellenia.wifi.MACAddress;

import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class NetworkInterfaceUtil {

    static final Logger LOGGER = Logger.getLogger(NetworkInterfaceUtil.class);

    public static Set<MACAddress> listMacs() {
        // Only listMacs has an OS X branch; listInterfaces called on OS X takes the non-Linux
        // path.
        if(OS.OSX.equals(OS.get())) {
            return macsOnThisHostViaOSXNative();
        }
        return listInterfaces().keySet();
    }

    public static Map<MACAddress, NetworkInterface> listInterfaces() {
        Map<MACAddress, NetworkInterface> result = new HashMap<MACAddress, NetworkInterface>();

        if(OS.get().equals(OS.LINUX)) {
            try {
                Enumeration<java.net.NetworkInterface> networkInterfaces = java.net.NetworkInterface.getNetworkInterfaces();
                // A SocketException from any interface ends the whole loop, and entries already
                // put stay in the result.
                while (networkInterfaces.hasMoreElements()) {
                    java.net.NetworkInterface intf = networkInterfaces.nextElement();
                    if (intf.getHardwareAddress() == null) {
                        continue;
                    }
                    MACAddress mac;
                    try {
                        // A hardware address that MACAddress.from rejects skips just that
                        // interface, with a debug log, instead of failing the listing.
                        mac = MACAddress.from(intf.getHardwareAddress());
                    } catch (IllegalArgumentException e) {
                        LOGGER.debug("Skipping interface " + intf.getDisplayName() + " with unsupported hardware address", e);
                        continue;
                    }
                    result.put(mac, new NetworkInterface(mac, intf.getDisplayName()));
                }
            } catch (SocketException e1) {
                LOGGER.info("Oops, something bad happened while listing network interfaces in Linux", e1);
            }            
        }
        else {
            result.putAll(JnaNetworkInterfaceUtil.listInterfaces());        
        }

        return result;        
    }
    
    private static Set<MACAddress> macsOnThisHostViaOSXNative() {
        // Interface names are dropped and the values go into a hash set, so the same MAC on two
        // interfaces appears once.
        return CollectionUtils.hashSetFrom(NativeMacListOnMac.listInterfaces().values().iterator());
    }

    public static void main(String[] args) {
        for (NetworkInterface i : listInterfaces().values()) {
            System.out.println(i);
        }
    }
}
