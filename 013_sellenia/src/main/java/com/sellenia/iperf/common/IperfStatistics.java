package com.sellenia.iperf.common;

/**
 * Result of one stream of a finished test: bytes moved, seconds taken and, for UDP, the receiver's
 * loss, reordering, datagram count and jitter (milliseconds).
 */
public class IperfStatistics {

    private final long totalData;
    private final double duration;
    private final long countError;
    private final long countOutOfOrder;
    private final long countDatagrams;
    private final double jitter;

    public IperfStatistics(long totalData, double duration, long countError, long countOutOfOrder,
                           long countDatagrams, double jitter) {
        this.totalData = totalData;
        this.duration = duration;
        this.countError = countError;
        this.countOutOfOrder = countOutOfOrder;
        this.countDatagrams = countDatagrams;
        this.jitter = jitter;
    }

    public long getTotalData() {
        return totalData;
    }

    public double getDuration() {
        return duration;
    }

    public long getCountError() {
        return countError;
    }

    public long getCountOutOfOrder() {
        return countOutOfOrder;
    }

    public long getCountDatagrams() {
        return countDatagrams;
    }

    public double getJitter() {
        return jitter;
    }
}
