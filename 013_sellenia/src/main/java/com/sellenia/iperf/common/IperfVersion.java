package com.sellenia.iperf.common;

/**
 * The iperf generation the server speaks. Version 3 has a control connection with parameter and
 * result exchange; version 2 takes a plain data stream.
 */
public enum IperfVersion {
    IPERF2,
    IPERF3
}
