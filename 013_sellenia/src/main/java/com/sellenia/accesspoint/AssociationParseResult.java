/*
 * Holds the values gathered for one second-level dictionary of the network XML: the adapter and
 * router MAC addresses, the router IP, the interface name, the IP address and the media subtype.
 * Each field stays null until NetworkDataParser fills it.
 */
package com.sellenia.accesspoint;

import com.sellenia.wifi.MACAddress;

class AssociationParseResult {
    MACAddress adapterMac;
    MACAddress defaultRouterMac;
    String defaultRouterIp;
    String associationInterface;
    String ipAddress;
    String mediaSubType;
    final OsxAssociationMonitor owner;

    AssociationParseResult(final OsxAssociationMonitor owner) {
        this.owner = owner;
    }

    @Override
    public String toString() {
        return "AssociationParseResult [adapterMac=" + adapterMac
                + ", defaultRouterMac=" + defaultRouterMac
                + ", defaultRouterIP=" + defaultRouterIp
                + ", associationInterface=" + associationInterface
                + ", ipAddress=" + ipAddress + ", mediaSubType=" + mediaSubType
                + "]";
    }

}
