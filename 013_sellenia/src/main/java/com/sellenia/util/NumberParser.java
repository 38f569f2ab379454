/*
 * Parses user-typed integers and decimal numbers, with surrounding whitespace ignored. Null, empty
 * or partly numeric text gives Optional.empty() instead of an exception.
 */
package com.sellenia.util;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.Optional;

/**
 * Parses numbers typed by the user. Text that is not wholly a number gives an empty result.
 */
public final class NumberParser {

    private NumberParser() {
    }

    public static Optional<Integer> parseInteger(String text) {
        if (text == null) {
            return Optional.empty();
        }
        try {
            // Only plain integers in int range pass: " 42 " gives 42, while "4.2" or a value above
            // Integer.MAX_VALUE give empty.
            return Optional.of(Integer.valueOf(text.trim()));
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }

    public static Optional<Double> parseDouble(String text, DecimalFormat format) {
        if (text == null) {
            return Optional.empty();
        }
        String trimmed = text.trim();
        ParsePosition position = new ParsePosition(0);
        // DecimalFormat.parse reads as far as it can. For "" it returns null.
        Number number = format.parse(trimmed, position);
        // Trailing text is rejected by checking that parsing reached the end: "12abc" stops at
        // index 2, not 5, so the result is empty.
        if (number == null || position.getIndex() != trimmed.length()) {
            return Optional.empty();
        }
        return Optional.of(number.doubleValue());
    }
}
