package com.sellenia.client;

/**
 * A call of the Wi-Fi card library failed with the given return code.
 */
public class EkaApiException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int returnCode;

    public EkaApiException(int returnCode) {
        super("EkaApi call failed: " + returnCode);
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
