package com.sellenia.survey.esx.store;

/**
 * Thrown when a requested record does not exist in a store.
 */

public class RecordNotFoundException extends Exception {

    public RecordNotFoundException() {

        super();

    }

    /**
     * The message becomes the cause's toString(), as Exception(Throwable) sets it.
     */
    public RecordNotFoundException(final Exception cause) {

        super(cause);

    }

    public RecordNotFoundException(final String message) {

        super(message);

    }

}
