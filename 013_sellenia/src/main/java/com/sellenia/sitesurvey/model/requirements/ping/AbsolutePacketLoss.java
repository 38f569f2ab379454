package com.sellenia.sitesurvey.model.requirements.ping;

/**
 * Packet loss as a number of lost pings.
 */
public class AbsolutePacketLoss implements PacketLoss, Comparable<AbsolutePacketLoss> {

    private final int count;

    public AbsolutePacketLoss(int count) {
        this.count = count;
    }

    @Override
    public Integer getValue() {
        return count;
    }

    /** Fewer lost pings first (the packet loss specifications bound it). */
    @Override
    public int compareTo(AbsolutePacketLoss other) {
        return Integer.compare(count, other.count);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AbsolutePacketLoss && count == ((AbsolutePacketLoss) obj).count;
    }

    @Override
    public int hashCode() {
        return count;
    }

    @Override
    public String toString() {
        return Integer.toString(count);
    }
}
