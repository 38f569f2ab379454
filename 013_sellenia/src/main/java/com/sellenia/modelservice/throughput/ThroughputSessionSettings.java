package com.sellenia.modelservice.throughput;

/**
 * How a throughput session measured: protocol, direction and the data rate asked for. Sessions of
 * equal settings are grouped together.
 */
public interface ThroughputSessionSettings {

    boolean isUdp();

    boolean isUpstream();

    /**
     * The data rate the session asked for, in bits per second; zero or less for no limit.
     */
    long dataRateInBitsPerSecond();
}
