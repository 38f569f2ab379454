package com.sellenia.sitesurvey.model.requirements.ping;

/**
 * Packet loss as a percentage of the pings sent (25 means 25 %).
 */
public class RelativePacketLoss implements PacketLoss, Comparable<RelativePacketLoss> {

    private final double percent;

    public RelativePacketLoss(double percent) {
        this.percent = percent;
    }

    @Override
    public Double getValue() {
        return percent;
    }

    /** Smaller loss first (the packet loss specifications bound it). */
    @Override
    public int compareTo(RelativePacketLoss other) {
        return Double.compare(percent, other.percent);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RelativePacketLoss && Double.compare(percent, ((RelativePacketLoss) obj).percent) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(percent);
    }

    @Override
    public String toString() {
        return percent + " %";
    }
}
