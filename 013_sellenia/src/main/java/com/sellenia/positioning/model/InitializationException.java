package com.sellenia.positioning.model;

/**
 * The model service or one of its parts could not be set up from the project.
 */
public class InitializationException extends Exception {

    private static final long serialVersionUID = 1L;

    public InitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
