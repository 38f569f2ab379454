/*
 * Describes an application that sends packets of one fixed size at a constant bit rate, with every
 * value set at construction. getTotalBitrateMbps is the one derived value: it doubles the rate for
 * full duplex, so 2 Mbps full duplex gives 4 Mbps. Each profile counts as a single application
 * that is neither a management nor a background one.
 */
package com.sellenia.visualization.capacity.imp;

import com.sellenia.visualization.capacity.ApplicationProfile;
import com.sellenia.visualization.capacity.ApplicationProtocol;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.Set;

/**
 * A user's application profile of packets of one size at a constant bit rate.
 */
public class ApplicationProfileImp implements ApplicationProfile {

    private final String name;
    private final int packetSizeBytes;
    private final double bitRateMbps;
    private final IEEE80211eAccessCategory accessCategory;
    private final Set<ApplicationProtocol> protocols;
    private final boolean fullDuplex;

    public ApplicationProfileImp(String name, int packetSizeBytes, double bitRateMbps,
            IEEE80211eAccessCategory accessCategory, Set<ApplicationProtocol> protocols, boolean fullDuplex) {
        this.name = name;
        this.packetSizeBytes = packetSizeBytes;
        this.bitRateMbps = bitRateMbps;
        this.accessCategory = accessCategory;
        // The protocol set is stored as passed, so later changes the caller makes to it show
        // through getProtocols.
        this.protocols = protocols;
        this.fullDuplex = fullDuplex;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getPacketSizeBytes() {
        return packetSizeBytes;
    }

    public double getBitRateMbps() {
        return bitRateMbps;
    }

    public boolean isFullDuplex() {
        return fullDuplex;
    }

    @Override
    public IEEE80211eAccessCategory getAccessCategory() {
        return accessCategory;
    }

    @Override
    public Set<ApplicationProtocol> getProtocols() {
        return protocols;
    }

    /**
     * Full duplex counts both directions.
     */
    @Override
    public double getTotalBitrateMbps() {
        return fullDuplex ? bitRateMbps * 2 : bitRateMbps;
    }

    @Override
    public int getNumberOfApplications() {
        // One, since this profile describes a single application.
        return 1;
    }

    @Override
    public boolean is80211ManagementApplication() {
        return false;
    }

    @Override
    public boolean isBackgroundApplication() {
        return false;
    }

    @Override
    public String toString() {
        // Shows the one-way bit rate, not the doubled total, followed by the duplex mode.
        return name + " [" + packetSizeBytes + " byte packets, " + bitRateMbps + " Mbps, "
                + (fullDuplex ? "full duplex" : "half duplex") + ", AC:" + accessCategory + "]";
    }
}
