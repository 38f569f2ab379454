/*
 * Immutable holder of one network adapter's name, MAC address and transmit and receive rates;
 * RoutingTable fills it with rates in Mbit/s.
 */
package com.sellenia.sitesurvey.windows;

import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.MACAddress;

/**
 * equals and hashCode are not overridden, so two instances with equal values stay separate entries
 * in a HashSet.
 */
public class AdapterInfo {

    private final String name;
    private final MACAddress macAddress;
    private final DataRate txRate;
    private final DataRate rxRate;

    public AdapterInfo(String name, MACAddress macAddress, DataRate txRate, DataRate rxRate) {
        this.name = name;
        this.macAddress = macAddress;
        this.txRate = txRate;
        this.rxRate = rxRate;
    }

    public String getName() {
        return this.name;
    }

    public MACAddress getMacAddress() {
        return this.macAddress;
    }

    public DataRate getTxRate() {
        return this.txRate;
    }

    public DataRate getRxRate() {
        return this.rxRate;
    }

}
