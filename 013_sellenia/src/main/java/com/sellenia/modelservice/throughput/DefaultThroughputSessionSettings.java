/*
 * Value object for throughput session settings. It holds a protocol flag, a direction flag and a
 * requested data rate, which is stored as a double but reported as whole bits per second. Equality
 * covers all three fields.
 */
package com.sellenia.modelservice.throughput;

import java.util.Objects;

public class DefaultThroughputSessionSettings implements ThroughputSessionSettings {

    private final boolean udp;
    private final boolean upstream;
    private final double dataRate;

    public DefaultThroughputSessionSettings(boolean udp, boolean upstream, double dataRate) {
        this.udp = udp;
        this.upstream = upstream;
        this.dataRate = dataRate;
    }

    @Override
    public boolean isUdp() {
        return udp;
    }

    @Override
    public boolean isUpstream() {
        return upstream;
    }

    @Override
    public long dataRateInBitsPerSecond() {
        // The cast truncates toward zero, so a rate of 1500.9 is reported as 1500.
        return (long) dataRate;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, and it lets an instance of a subclass compare equal to an
        // instance of this class.
        if (!(obj instanceof DefaultThroughputSessionSettings)) {
            return false;
        }
        DefaultThroughputSessionSettings other = (DefaultThroughputSessionSettings) obj;
        // Equality compares the stored double, not the truncated long. Rates of 1500.2 and 1500.9
        // are therefore unequal, even though both report 1500.
        return udp == other.udp && upstream == other.upstream && Double.compare(dataRate, other.dataRate) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares, so settings that are equal always get
        // the same hash.
        return Objects.hash(udp, upstream, dataRate);
    }
}
