package com.sellenia.commons.string;

import java.text.MessageFormat;

public class MessageFormatter {
    
    public static String format(String pattern, Object...arguments) {
        // Doubling every apostrophe makes it print literally instead of starting a quoted section,
        // so quoting cannot be used to escape braces.
        String escapedSingleQuotesPattern = pattern.replaceAll("'", "''"); 
        return new MessageFormat(escapedSingleQuotesPattern).format(arguments);
    }

    /** The text with each written "\\n" (backslash, n) turned into a line break. */
    public static String newLineCharacterFormat(String text) {
        return text.replace("\\n", "\n");
    }
}
