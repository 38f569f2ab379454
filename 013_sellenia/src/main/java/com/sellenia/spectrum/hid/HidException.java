/*
 * Unchecked exception thrown by the HID classes that carries a HidError code alongside the usual
 * message and cause, so callers can tell kinds of failure apart without parsing text.
 */
package com.sellenia.spectrum.hid;

public class HidException extends RuntimeException {

    private static final long serialVersionUID = -5861463073999653197L;

    /**
     * Set by every constructor and never changed afterwards.
     */
    private final HidError error;

    public HidException(HidError error) {
        this.error = error;
    }

    public HidException(HidError error, String message) {
        super(message);
        this.error = error;
    }

    public HidException(HidError error, Throwable cause) {
        super(cause);
        this.error = error;
    }

    public HidException(HidError error, String message, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    public HidException(HidError error, String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
        this.error = error;
    }

    public HidError getError() {
        return error;
    }
}
