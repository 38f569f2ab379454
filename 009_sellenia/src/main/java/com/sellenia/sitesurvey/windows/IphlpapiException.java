/*
 * Checked exception that keeps a native error code; code 87 gives the message "error code: 87".
 */
package com.sellenia.sitesurvey.windows;

public class IphlpapiException extends Exception {

    private static final long serialVersionUID = 1L;
    private final int errorCode;


    public IphlpapiException(int errorCode) {
        super(String.format("error code: %d", errorCode));
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

}
