/*
 * Holds a MAC address and an interface name as a value: two instances are equal only when both
 * parts are equal, and the hash combines both so it agrees with equals.
 */
package com.sellenia.sitesurvey.util;

import com.sellenia.wifi.MACAddress;

public class NetworkInterface {
    private final MACAddress mac;
    private final String name;
    
    public NetworkInterface(MACAddress mac, String name) {
        this.mac = mac;
        this.name = name;
    }
    
    public MACAddress getMac() {
        return mac;
    }
    
    public String getName() {
        return name;
    }
    
    @Override
    public int hashCode() {
        // Both fields must be non-null, or hashCode and equals throw.
        return mac.hashCode() ^ name.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Compares exact classes, so an instance of a subclass is never equal to a plain instance.
        if (obj.getClass() != getClass()) {
            return false;
        }
        NetworkInterface ni = (NetworkInterface)obj;
        return (ni.mac.equals(mac) && ni.name.equals(name));
    }
    
    @Override
    public String toString() {
        return name + " : " + mac;
    }
    
}
