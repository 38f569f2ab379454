/*
 * Immutable value naming a measured access point by MAC address, network and channel. Equality
 * needs all three fields to match, and hasProperties applies the same three-field test to loose
 * values, so an existing entry can be found without building a new one.
 */
package com.sellenia.survey.esx.migration;

public class AccessPointMeasurementEntry {

    private final String mac;
    private final String network;
    private final int channel;

    public AccessPointMeasurementEntry(String in_mac, String in_network, int in_channel) {
        this.mac = in_mac;
        this.network = in_network;
        this.channel = in_channel;
    }

    @Override
    public int hashCode() {
        // Hashing on the MAC alone stays consistent with equals, because equal entries always
        // share a MAC.
        return mac.hashCode();
    }

    @Override
    public boolean equals(Object in_obj) {
        if (this == in_obj)
            return true;
        if (in_obj == null)
            return false;
        if (getClass() != in_obj.getClass())
            return false;
        AccessPointMeasurementEntry that = (AccessPointMeasurementEntry) in_obj;
        return mac.equals(that.mac) && network.equals(that.network) && channel == that.channel;
    }

    public String getMac() {
        return mac;
    }

    public String getNetwork() {
        return network;
    }

    public int getChannel() {
        return channel;
    }

    public boolean hasProperties(String mac, String network, int channel) {
        return this.mac.equals(mac) && this.network.equals(network) && this.channel == channel;
    }
}
