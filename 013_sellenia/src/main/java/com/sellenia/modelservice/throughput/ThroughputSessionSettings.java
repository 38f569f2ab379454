package com.sellenia.modelservice.throughput;

/**
 * How a throughput session measured: protocol, direction and the data rate asked for. Sessions of
 * equal settings are grouped together.
 */
public interface ThroughputSessionSettings {

    boolean isUdp();

    boolean isUpstream();

    double getDataRate();
}
