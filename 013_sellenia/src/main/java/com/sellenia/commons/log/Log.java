package com.sellenia.commons.log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import java.util.function.Supplier;

/**
 * A logger whose messages are String.format patterns filled with the arguments given. When the
 * last argument is a Throwable it is also logged with its stack trace.
 */
public final class Log {

    private final Logger logger;

    private Log(Logger logger) {
        this.logger = logger;
    }

    public static Log get(Class<?> type) {
        return new Log(Logger.getLogger(type));
    }

    /** The moment to time from, for {@link #seconds(long)}. */
    public static long startTiming() {
        return System.nanoTime();
    }

    /** The seconds since the moment startTiming gave. */
    public static double seconds(long start) {
        return (System.nanoTime() - start) / 1e9;
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public void debug(String message, Object... args) {
        log(Level.DEBUG, message, args);
    }

    public void info(String message, Object... args) {
        log(Level.INFO, message, args);
    }

    public void warn(String message, Object... args) {
        log(Level.WARN, message, args);
    }

    public void error(String message, Object... args) {
        log(Level.ERROR, message, args);
    }

    /** Runs the work and logs how long it took, filling the seconds into the message. */
    public <T> T benchmark(Level level, String message, Supplier<T> work) {
        long start = startTiming();
        T result = work.get();
        log(level, message, seconds(start));
        return result;
    }

    public <T> T benchmark(String message, Supplier<T> work) {
        return benchmark(Level.DEBUG, message, work);
    }

    private void log(Level level, String message, Object... args) {
        if (!logger.isEnabledFor(level)) {
            return;
        }
        Throwable thrown = args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
        String text = args.length == 0 ? message : String.format(message, args);
        logger.log(level, text, thrown);
    }
}
