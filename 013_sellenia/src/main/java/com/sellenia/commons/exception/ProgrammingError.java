/*
 * Unchecked Error type with the four usual Throwable constructor forms, passing message and cause
 * straight to Error.
 */
package com.sellenia.commons.exception;

public class ProgrammingError extends Error {

    public ProgrammingError() {
        super();
    }



    public ProgrammingError(String message, Throwable cause) {
        super(message, cause);
    }



    public ProgrammingError(String message) {
        super(message);
    }



    public ProgrammingError(Throwable cause) {
        super(cause);
    }

}
