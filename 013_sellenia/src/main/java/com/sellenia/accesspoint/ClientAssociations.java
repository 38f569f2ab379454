/*
 * Holds one client's MAC address and IP address together with a map from MAC address to
 * Association. The fields are final, and the map is stored as passed, so later changes by the
 * caller show through getAssociations().
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.wifi.MACAddress;

import java.net.InetAddress;
import java.util.Map;

class ClientAssociations {

    private final MACAddress macAddress;
    private final InetAddress address;
    private final Map<MACAddress, Association> associations;

    public ClientAssociations(MACAddress macAddress, InetAddress address, Map<MACAddress, Association> associations) {
        this.macAddress = macAddress;
        this.address = address;
        this.associations = associations;
    }

    public InetAddress getAddress() {
        return this.address;
    }

    public Map<MACAddress, Association> getAssociations() {
        return this.associations;
    }
}
