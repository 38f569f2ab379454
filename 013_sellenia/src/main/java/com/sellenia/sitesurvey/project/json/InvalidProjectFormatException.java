package com.sellenia.sitesurvey.project.json;

/**
 * Thrown when the content of a project file cannot be turned into the program's model: missing or unreadable
 * components, references to objects that do not exist and values the program does not know.
 */
public class InvalidProjectFormatException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidProjectFormatException(String message) {
        super(message);
    }

    public InvalidProjectFormatException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidProjectFormatException(Throwable cause) {
        super(cause);
    }
}
