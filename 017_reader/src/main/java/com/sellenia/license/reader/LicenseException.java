package com.sellenia.license.reader;

/**
 * Thrown when a license file cannot be read or is not valid.
 */
public class LicenseException extends Exception {

    private static final long serialVersionUID = 1L;

    public LicenseException(String message) {
        super(message);
    }

    public LicenseException(String message, Throwable cause) {
        super(message, cause);
    }
}
