package com.sellenia.commons.debug;

/**
 * The stack of the thread at the moment the object is made, for telling later where something
 * began.
 */
public class StackTrace {

    private final StackTraceElement[] elements;

    public StackTrace() {
        StackTraceElement[] all = Thread.currentThread().getStackTrace();
        // leave out getStackTrace and this constructor
        elements = java.util.Arrays.copyOfRange(all, Math.min(2, all.length), all.length);
    }

    /** One frame a line, innermost first. */
    public String format() {
        StringBuilder text = new StringBuilder();
        for (StackTraceElement element : elements) {
            text.append("\tat ").append(element).append(System.lineSeparator());
        }
        return text.toString();
    }
}
