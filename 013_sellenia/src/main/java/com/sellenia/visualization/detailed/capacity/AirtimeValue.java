package com.sellenia.visualization.detailed.capacity;

import com.sellenia.util.text.TextUtil;

/**
 * Airtime used by one share of a radio's traffic: the airtime with and without retransmissions (as
 * fractions of the whole time) and the packets per second. Values order by airtime with retries.
 */
public class AirtimeValue implements Comparable<AirtimeValue> {

    /**
     * What the airtime numbers stand for.
     */
    public enum SEMANTIC_TYPE {
        AIRTIME_SHARE
    }

    private final SEMANTIC_TYPE semanticType;
    private final double totalAirtimeWithRetries;
    private final double totalAirtimeWithoutRetries;
    private final double totalPacketsPerSecond;

    public AirtimeValue(SEMANTIC_TYPE semanticType, double totalAirtimeWithRetries,
            double totalAirtimeWithoutRetries, double totalPacketsPerSecond) {
        this.semanticType = semanticType;
        this.totalAirtimeWithRetries = totalAirtimeWithRetries;
        this.totalAirtimeWithoutRetries = totalAirtimeWithoutRetries;
        this.totalPacketsPerSecond = totalPacketsPerSecond;
    }

    public double getTotalAirtimeWithRetries() {
        return totalAirtimeWithRetries;
    }

    public double getTotalAirtimeWithoutRetries() {
        return totalAirtimeWithoutRetries;
    }

    public double getTotalPacketsPerSecond() {
        return totalPacketsPerSecond;
    }

    /**
     * The airtime with retries in whole percent, e.g. 0.234 gives "23 %". With details, one
     * decimal, followed by the airtime without retries and the packets per second.
     */
    public String toPercentage(boolean details) {
        if (!details) {
            return TextUtil.getDecimalFormat(0).format(100 * totalAirtimeWithRetries) + " %";
        }
        return TextUtil.getDecimalFormat(1).format(100 * totalAirtimeWithRetries) + " % ("
                + TextUtil.getDecimalFormat(1).format(100 * totalAirtimeWithoutRetries) + " % no retries, "
                + TextUtil.getDecimalFormat(0).format(totalPacketsPerSecond) + " packets/s)";
    }

    @Override
    public int compareTo(AirtimeValue other) {
        return Double.compare(totalAirtimeWithRetries, other.totalAirtimeWithRetries);
    }

    @Override
    public String toString() {
        return semanticType + " [withRetries=" + totalAirtimeWithRetries + ", withoutRetries="
                + totalAirtimeWithoutRetries + ", packetsPerSecond=" + totalPacketsPerSecond + "]";
    }
}
