/*
 * Describes an application as content of a given size fetched a number of times a minute, with its
 * packets split into size classes added after construction. The bit rate comes only from content
 * size and fetch rate; the packet classes do not change it and are read separately through
 * getPacketClasses. Each profile counts as one application that is neither a management nor a
 * background one.
 */
package com.sellenia.visualization.capacity.imp;

import com.sellenia.visualization.capacity.ApplicationProfile;
import com.sellenia.visualization.capacity.ApplicationProtocol;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A user's application profile of content of a size fetched a number of times a minute, sent in
 * packets of several sizes.
 */
public class CompositeApplicationProfileImp implements ApplicationProfile {

    /**
     * Packets of one size and their share of all packets.
     */
    public static class PacketClass {
        private final int packetSizeBytes;
        /**
         * Fraction of all packets that have this size; addPacketClass does not check that the
         * shares of a profile sum to 1.
         */
        private final double shareOfPackets;

        PacketClass(int packetSizeBytes, double shareOfPackets) {
            this.packetSizeBytes = packetSizeBytes;
            this.shareOfPackets = shareOfPackets;
        }

        public int getPacketSizeBytes() {
            return packetSizeBytes;
        }

        public double getShareOfPackets() {
            return shareOfPackets;
        }
    }

    private final String name;
    private final double contentSizeMegaBytes;
    private final double ratePerMinute;
    private final IEEE80211eAccessCategory accessCategory;
    private final Set<ApplicationProtocol> protocols;
    /**
     * Filled by addPacketClass in call order; two classes with the same size are kept as separate
     * entries.
     */
    private final List<PacketClass> packetClasses = new ArrayList<>();

    public CompositeApplicationProfileImp(String name, double contentSizeMegaBytes, double ratePerMinute,
            IEEE80211eAccessCategory accessCategory, Set<ApplicationProtocol> protocols) {
        this.name = name;
        this.contentSizeMegaBytes = contentSizeMegaBytes;
        this.ratePerMinute = ratePerMinute;
        this.accessCategory = accessCategory;
        this.protocols = protocols;
    }

    public void addPacketClass(int packetSizeBytes, double shareOfPackets) {
        packetClasses.add(new PacketClass(packetSizeBytes, shareOfPackets));
    }

    public List<PacketClass> getPacketClasses() {
        // A read-only view rather than a copy, so classes added later also appear in a view
        // already handed out.
        return Collections.unmodifiableList(packetClasses);
    }

    @Override
    public String getName() {
        return name;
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
     * Content size in megabits times fetches per second.
     */
    @Override
    public double getTotalBitrateMbps() {
        // For example 5 MB fetched 12 times a minute gives 5 * 8 * 12 / 60 = 8 Mbps; a fetch rate
        // of 0 gives 0.
        return contentSizeMegaBytes * 8 * ratePerMinute / 60.0;
    }

    @Override
    public int getNumberOfApplications() {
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
        return name + " [" + contentSizeMegaBytes + " MB " + ratePerMinute + " times a minute, AC:" + accessCategory + "]";
    }
}
