package com.sellenia.iperf;

public enum IperfFailReason {
    /** The server could not be reached. */
    CONNECTION_FAILED,
    /** The server refused the test (busy or access denied) or reported an error. */
    SERVER_REFUSED,
    /** The server broke the protocol or the connection was lost during the test. */
    PROTOCOL_ERROR,
    /** The settings ask for something this version cannot do. */
    UNSUPPORTED_SETTINGS
}
