/*
 * Carries the nonzero return code of a failed native call; NativeWifiSystem throws it when opening
 * the client handle fails.
 */
package com.sellenia.nativewifi;

public class InitializationException extends NativeWifiException {
    private static final long serialVersionUID = 1L;
    private final int errorCode;

    public InitializationException(int errorCode) {
        super(String.format("error code: %s", errorCode));
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
