/*
 * The transport protocol that a test runs over: TCP or UDP.
 */
package com.sellenia.iperf.common;

public enum IperfConnectionType {
    TCP,
    UDP
}
