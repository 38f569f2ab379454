package com.sellenia.sitesurvey.project;

import java.io.IOException;

/**
 * Thrown when a file cannot be opened as a project, with the reason the program tells the user.
 */
public class UnsupportedProjectFileException extends IOException {
    private static final long serialVersionUID = 1L;

    private final UnsupportedProjectFileReason reason;

    public UnsupportedProjectFileException(String message, UnsupportedProjectFileReason reason) {
        super(message);
        this.reason = reason;
    }

    public UnsupportedProjectFileException(String message, Throwable cause, UnsupportedProjectFileReason reason) {
        super(message, cause);
        this.reason = reason;
    }

    public UnsupportedProjectFileReason getReason() {
        return reason;
    }
}
