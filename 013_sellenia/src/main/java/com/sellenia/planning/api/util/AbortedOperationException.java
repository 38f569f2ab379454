package com.sellenia.planning.api.util;

/**
 * A running planning operation was aborted by the user.
 */
public class AbortedOperationException extends Exception {

    private static final long serialVersionUID = 1L;

    public AbortedOperationException() {
        super("Operation aborted");
    }
}
