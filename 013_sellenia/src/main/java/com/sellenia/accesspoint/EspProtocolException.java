package com.sellenia.accesspoint;

/**
 * A Sidekick (ESP) packet broke the protocol: unknown type, missing mandatory field, malformed
 * value, or a message the receiver did not expect.
 */
public class EspProtocolException extends EspException {

    private static final long serialVersionUID = 1L;

    public EspProtocolException(String message) {
        super(message);
    }
}
