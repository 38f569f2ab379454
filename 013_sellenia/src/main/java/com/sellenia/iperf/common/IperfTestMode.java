package com.sellenia.iperf.common;

/**
 * NORMAL: this side sends to the server. REVERSE: the server sends to this side.
 */
public enum IperfTestMode {
    NORMAL,
    REVERSE
}
