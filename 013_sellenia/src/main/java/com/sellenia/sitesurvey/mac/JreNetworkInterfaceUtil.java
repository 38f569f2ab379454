/*
 * Lists network interfaces through the standard java.net.NetworkInterface API. Each usable
 * hardware address maps to a NetworkInterface holding that interface's display name. Interfaces
 * with no hardware address, or whose address MACAddress.from rejects, are skipped. A failure to
 * get the enumeration gives an empty map, while a SocketException partway through returns the
 * entries gathered so far.
 */
package com.sellenia.sitesurvey.mac;

import com.sellenia.sitesurvey.util.NetworkInterface;
import com.sellenia.wifi.MACAddress;

import java.net.SocketException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class JreNetworkInterfaceUtil {
    
    private static final Logger LOGGER = Logger.getLogger(JreNetworkInterfaceUtil.class);
    
    public static Map<MACAddress, NetworkInterface> listInterfaces() {
        Map<MACAddress, NetworkInterface> result = new HashMap<MACAddress, NetworkInterface>();
        Enumeration<java.net.NetworkInterface> networkInterfaces = null;
        try {
            networkInterfaces = java.net.NetworkInterface.getNetworkInterfaces();
        }
        catch (SocketException e1) {
            LOGGER.debug("Exception while getting network interface enumeration", e1);
            return Collections.emptyMap();
        }
        // getNetworkInterfaces may return null when no interfaces are found, and that case also
        // gives an empty map.
        if (networkInterfaces == null) {
            return Collections.emptyMap();
        }
        try {
            while (networkInterfaces.hasMoreElements()) {
                java.net.NetworkInterface intf = networkInterfaces.nextElement();
                byte[] hardwareAddress = intf.getHardwareAddress();
                if (hardwareAddress != null) {
                    try {
                        MACAddress mac = MACAddress.from(hardwareAddress);
                        // An interface sharing a MAC with an earlier one replaces it in the map.
                        result.put(mac, new NetworkInterface(mac, intf.getDisplayName()));
                    }
                    catch (IllegalArgumentException e) {
                        LOGGER.debug("Ignoring hardwareaddress: " + Arrays.toString(hardwareAddress));
                    }
                }
            }
        }
        catch (SocketException e) {
            LOGGER.debug("Exception while enumerating network interfaces", e);
        }
        return result;
    }
}
