/*
 * Builds IllegalStateException and IllegalArgumentException with String.format messages and
 * returns them for the caller to throw.
 */
package com.sellenia.shared.util;

/**
 * Exceptions with String.format messages, for a caller to throw.
 */
public final class Exceptions {

    private Exceptions() {
    }

    /**
     * A format that does not fit its args makes String.format throw an IllegalFormatException
     * here, in place of the wanted exception.
     */
    public static IllegalStateException illegalState(String format, Object... args) {
        return new IllegalStateException(String.format(format, args));
    }

    public static IllegalArgumentException illegalArgument(String format, Object... args) {
        return new IllegalArgumentException(String.format(format, args));
    }
}
