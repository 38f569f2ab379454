/*
 * Carries an error code and message for a failed connection attempt in the ping system.
 */
package com.sellenia.sitesurvey.ping;

public class ConnectException extends PingSystemException {
    private static final long serialVersionUID = 1L;

    public ConnectException(int errorCode, String message) {
        super(errorCode, message);
    }
}
