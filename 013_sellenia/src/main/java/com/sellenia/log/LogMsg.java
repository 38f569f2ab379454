package com.sellenia.log;

/**
 * A log message of several lines, added one by one.
 */
public class LogMsg {

    private final StringBuilder text = new StringBuilder();

    public static LogMsg create() {
        return new LogMsg();
    }

    public LogMsg add(String line) {
        text.append(System.lineSeparator()).append(line);
        return this;
    }

    /** The lines, each on a line of its own after the first line of the log entry. */
    public String build() {
        return text.toString();
    }
}
