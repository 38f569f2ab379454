package com.sellenia.planning.api.system;

/**
 * Planning could not be done. The code tells the kind of failure (1: initialization problem,
 * 9: interrupted); the message is shown to the user.
 */
public class PlanningException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public PlanningException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
