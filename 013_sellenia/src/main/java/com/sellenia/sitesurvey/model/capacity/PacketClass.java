/*
 * A value of one packet size and its share of packets. Copy, equals, hashCode and toString all use
 * exactly these two fields.
 */
package com.sellenia.sitesurvey.model.capacity;

import com.sellenia.fraction.Percentage;

import java.util.Objects;

/**
 * One packet size of a composite application and the share of its packets that have that size.
 */
public class PacketClass {

    private final int packetSizeBytes;
    private final Percentage shareOfPackets;

    public PacketClass(int packetSizeBytes, Percentage shareOfPackets) {
        this.packetSizeBytes = packetSizeBytes;
        this.shareOfPackets = shareOfPackets;
    }

    public int getPacketSizeBytes() {
        return packetSizeBytes;
    }

    public Percentage getShareOfPackets() {
        return shareOfPackets;
    }

    /**
     * The same share object is passed on, so the copy equals the original but is a separate
     * instance.
     */
    public PacketClass copy() {
        return new PacketClass(packetSizeBytes, shareOfPackets);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packetSizeBytes, shareOfPackets);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // plain PacketClass, which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PacketClass other = (PacketClass) obj;
        return packetSizeBytes == other.packetSizeBytes && Objects.equals(shareOfPackets, other.shareOfPackets);
    }

    @Override
    public String toString() {
        // For example, size 1500 prints as "1500 bytes: " followed by the share's own text.
        return packetSizeBytes + " bytes: " + shareOfPackets;
    }
}
