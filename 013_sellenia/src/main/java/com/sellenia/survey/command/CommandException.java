/*
 * Checked exception for a command whose execution failed, carrying either a message or the
 * underlying cause.
 */
package com.sellenia.survey.command;

/**
 * A command could not be executed.
 */
public class CommandException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommandException(String message) {
        super(message);
    }

    public CommandException(Throwable cause) {
        super(cause);
    }
}
