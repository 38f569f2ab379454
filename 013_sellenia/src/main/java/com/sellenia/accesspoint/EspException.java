package com.sellenia.accesspoint;

/**
 * A Sidekick (ESP) endpoint refused a request or answered with an error.
 */
public class EspException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public EspException(String message) {
        super(message);
    }
}
