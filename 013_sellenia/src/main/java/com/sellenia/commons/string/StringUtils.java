/*
 * Static string helpers for null defaults, joining, case changes, escape-aware character
 * replacement, number-string normalising, URI component coding, ellipsizing and truncation. The
 * join overloads that take an array, varargs or a List each create a fresh StringBuilder and pass
 * down to the array overload with TO_STRING_FORMATTER, which calls toString on each element. The
 * collection overload needs its own formatter. The class holds only constants, and its private
 * constructor keeps it from being instantiated.
 */
package com.sellenia.commons.string;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;

public class StringUtils {

    private StringUtils() {
    }

    public static String emptyIfNull(String s) {
        return defaultIfNull(s, "");
    }

    public static String defaultIfNull(String s, String defaultString) {
        if (s == null) {
            return defaultString;
        }
        return s;
    }

    public static interface ObjectFormatter<T> {
        String format(T string);
    }
    
    /**
     * Default formatter for the Object[] joins; it calls toString directly, so a null element
     * throws NullPointerException.
     */
    private static ObjectFormatter<Object> TO_STRING_FORMATTER = new ObjectFormatter<Object>() {
        public String format(Object object) {
            return object.toString();
        }
    };
    
    private static final String DEFAULT_SEPARATOR = ", ";

    /**
     * Joins objects using ", " as separator
     */
    public static String join(Object[] objects) {
        return join(objects, DEFAULT_SEPARATOR);
    }
    
    /**
     * Joins objects using any separator
     */
    public static String join(String separator, Object ... objects) {
        StringBuilder sb = new StringBuilder();
        join(objects, separator, sb);
        return sb.toString();
    }
    
    public static String join(Object[] objects, String separator) {
        StringBuilder sb = new StringBuilder();
        join(objects, separator, sb);
        return sb.toString();
    }
    
    public static String join(List<String> objects, String separator) {
        StringBuilder sb = new StringBuilder();
        join(objects.toArray(), separator, sb);
        return sb.toString();
    }
    
    public static StringBuilder join(Object[] objects, String separator, StringBuilder sb) {
        return join(objects, TO_STRING_FORMATTER, separator, sb);
    }
    
    /**
     * Counts the elements first so that it knows which one is last; an empty collection leaves sb
     * untouched and returns it.
     */
    public static <T> StringBuilder join(Collection<T> objects, ObjectFormatter<T> formatter, String separator, StringBuilder sb) {
        if (objects.size() == 0) return sb;
        int count = objects.size();
        int i = 0;
        for (T t: objects) {
            sb.append(formatter.format(t));
            // The separator follows every element but the last, so [a, b, c] with ", " gives "a,
            // b, c".
            if (i < count-1) {
                sb.append(separator);
            }
            i++;
        }
        return sb;
    }

    /**
     * Writes the first element, then a separator and an element for each of the rest, so no
     * separator ever trails; an empty array appends nothing and sb is returned for chaining.
     */
    public static <T> StringBuilder join(T[] objects, ObjectFormatter<T> formatter, String separator, StringBuilder sb) {
        if (objects.length > 0) {
            sb.append(formatter.format(objects[0]));
            for (int i = 1; i < objects.length; i++) {
                sb.append(separator);
                sb.append(formatter.format(objects[i]));
            }
        }
        return sb;
    }

    public static boolean startsWithNumber(String name) {
        return name.matches("^[0-9].*");
    }

    public static String capitalize(String string) {
        // The empty string is handled first because substring(0,1) would throw; the rest is
        // lowercased, so "hELLO" becomes "Hello".
        if (string.length() == 0) return "";
        return string.substring(0,1).toUpperCase() + string.substring(1).toLowerCase();
    }

    public static String capitalizeFirstLetter(String string) {
        if (string.length() == 0) return "";
        return string.substring(0,1).toUpperCase() + string.substring(1);
    }

    /**
     * Backslash acts as an escape: an escaped `from` stays literal with its backslash dropped, a
     * doubled backslash yields one backslash, and any other lone backslash is removed. With from
     * '.' and to '_', "a.b" gives "a_b" and "a\.b" gives "a.b".
     */
    public static String replaceCharacters(String str, char from, char to) {
        StringBuilder builder = new StringBuilder(str.length());

        char prev = 0;
        for (int i = 0; i < str.length(); i++) {
            char cur = str.charAt(i);

            if (cur == from && prev != '\\') {
                builder.append(to);
            } else if (cur != '\\' || prev == '\\') {
                builder.append(cur);
            }

            // Clearing prev after an escaped backslash stops it from escaping the next character,
            // so in "\\." the dot is still replaced.
            if (cur == '\\' && prev == '\\') {
                prev = 0;
            } else {
                prev = cur;
            }
        }

        return builder.toString();
    }

    // Convert string with possible decimal separators (',' or '.') and thousand separators (',' or '.')
    // to parseable format, for example 1.456,00 to 1456.00, and 1,456.00 to 1456.00
    public static String formatDoubleValueString(String value) {
        // Every comma becomes a dot; when more than one dot remains, all but the last are removed.
        // "1.456,00" becomes "1.456.00", the last dot is at index 5, and the result is "1456.00".
        // A single separator is always kept as the decimal point, so "1,456" becomes "1.456".
        String result = value.trim().replace(',', '.');
        if (org.apache.commons.lang3.StringUtils.countMatches(result, ".") > 1) {
            int lastPointIndex = result.lastIndexOf(".");
            result = result.substring(0, lastPointIndex).replaceAll("\\.", "") + result.substring(lastPointIndex, result.length());
        }
        return result;
    }

    /**
     * Null gives null; URLDecoder also turns '+' into a space. The catch returns the input
     * unchanged.
     */
    public static String decodeURIComponent(String s) {
        if (s == null) {
            return null;
        }

        String result = null;

        try {
            result = URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            result = s;
        }

        return result;
    }

    public static String encodeURIComponent(String s) {
        String result = null;
        try {
            // URLEncoder does form encoding, so '+' is turned into %20 and ! ' ( ) ~ are restored,
            // which matches the character set that JavaScript's encodeURIComponent leaves
            // unescaped.
            result = URLEncoder.encode(s, "UTF-8")
                    .replaceAll("\\+", "%20")
                    .replaceAll("\\%21", "!")
                    .replaceAll("\\%27", "'")
                    .replaceAll("\\%28", "(")
                    .replaceAll("\\%29", ")")
                    .replaceAll("\\%7E", "~");
        } catch (UnsupportedEncodingException e) {
            result = s;
        }
        return result;
    }

    public static enum EllipsizeMode {
        START,
        MIDDLE,
        END
    }
    
    private static final String ELLPSIZE_STRING = "...";
    
    public static String ellipsize(String str, int maxLength, EllipsizeMode mode) {
        String ellipsizedStr = str;
        // The string is returned unchanged when it is null, already fits, or when either it or
        // maxLength is not longer than "...".
        if (str != null && str.length() > maxLength && str.length() > ELLPSIZE_STRING.length() && maxLength > ELLPSIZE_STRING.length()) {
            switch (mode) {
                case START:
                    // Keeps the head: "abcdefghij" with maxLength 6 gives "abc...".
                    ellipsizedStr = str.substring(0, maxLength - ELLPSIZE_STRING.length()) + ELLPSIZE_STRING;
                    break;
                case MIDDLE:
                    // With maxLength 6, partMaxLength 3 and partEllipseLength 1, "abcdefghij"
                    // gives "ab" + "..." + "j". An odd maxLength such as 7 yields the same six
                    // characters.
                    int partMaxLength = maxLength / 2;
                    int partEllipseLength = ELLPSIZE_STRING.length()/2;
                    String leftPart = str.substring(0, partMaxLength - partEllipseLength);
                    String rightPart = str.substring(str.length() - partMaxLength + ELLPSIZE_STRING.length() - partEllipseLength, str.length());
                    ellipsizedStr = leftPart + ELLPSIZE_STRING + rightPart;
                    break;
                case END:
                    // Keeps the tail: "abcdefghij" with maxLength 6 starts at index 7 and gives
                    // "...hij".
                    ellipsizedStr = ELLPSIZE_STRING + str.substring(str.length() - maxLength + ELLPSIZE_STRING.length(), str.length());
                    break;
            }
        }
        return ellipsizedStr;
    }
    
    /**
     * Keeps only the first occurrence of the character anywhere in the string, not just in
     * adjacent runs, so "a,b,,c" with ',' gives "a,bc".
     */
    public static String removeDuplicatedCharacter(String string, char character) {
        StringBuilder stringBuilder = new StringBuilder();
        
        boolean hasSeenCharacter = false;
        for (char each : string.toCharArray()) {
            if (each == character) {
                if (hasSeenCharacter) {
                    continue;
                }
                hasSeenCharacter = true;
            }
            stringBuilder.append(each);
        }
        return stringBuilder.toString();
    }

    // truncate string to maximum length
    public static String truncateToMaxLength(String string, int maxLength) {
        if (string.length() > maxLength) {
            String result = string.substring(0, maxLength);
            return result;
        }

        return string;
    }

    /**
     * A one-character string holding U+0000; as a regex in replaceAll it matches that character
     * literally.
     */
    public static final String NULL = "\0";

    public static String removeUnicodeNullCharacters(String string) {
        return string.replaceAll(NULL, "");
    }
}
