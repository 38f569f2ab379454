/*
 * Base checked exception for ping failures that pairs a message with an integer error code, which
 * toString prints ahead of the message.
 */
package com.sellenia.sitesurvey.ping;

public class PingSystemException extends Exception {
    private static final long serialVersionUID = 1L;

    private int errorCode;

    public PingSystemException(int errorCode) {
        this(errorCode, "");
    }

    public PingSystemException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "errorCode: " + errorCode + ", message: " + getMessage();
    }
}
