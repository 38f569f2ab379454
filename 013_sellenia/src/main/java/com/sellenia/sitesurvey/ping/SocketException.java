/*
 * Carries an error code and message for a socket failure in the ping system.
 */
package com.sellenia.sitesurvey.ping;

public class SocketException extends PingSystemException {
    private static final long serialVersionUID = 1L;

    public SocketException(int errorCode, String message) {
        super(errorCode, message);
    }
}
