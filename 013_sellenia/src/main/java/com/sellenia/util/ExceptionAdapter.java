package com.sellenia.util;

/**
 * Carries a checked exception out of code that may throw only unchecked ones.
 */
public class ExceptionAdapter extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ExceptionAdapter(Exception cause) {
        super(cause);
    }
}
