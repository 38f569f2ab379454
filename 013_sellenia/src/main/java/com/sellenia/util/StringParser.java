/*
 * Splits a line on one delimiter character into exactly delimiters-plus-one tokens, removing a
 * surrounding pair of double quotes from each token.
 */
package com.sellenia.util;

public class StringParser {

    /**
     * A simple separator parser
     * 
     * @param line the line
     * @param c the delimiter char
     * @return String array of tokens
     */
    public static String[] separatorParser(String line, char c) {
        if (line == null) return null;
        int len = line.length();
        if (len==0) return new String[] { } ;
        // Trailing or doubled delimiters give empty tokens; e.g. "a,,b," yields a, empty, b,
        // empty.
        int count = 1;
        for (int i=0 ; i<len ; i++) {
            if (line.charAt(i) == c) count++;
        }
        String[] tokens = new String[count];
        int prevPos = 0;
        int pos = 0;
        for (int i=0 ; i<count ; i++) {
            while (pos < len) {
                if (line.charAt(pos) == c) break;
                pos++;
            }
            int first = prevPos;
            int last = pos;
            // Quotes are removed only when a token of two or more characters both starts and ends
            // with one; a delimiter inside quotes still splits.
            if (last>first+1 && line.charAt(first) == '\"'&& line.charAt(last-1) == '\"') {
                first++;
                last--;                
            }
            tokens[i] = line.substring(first, last);
            pos++;
            prevPos = pos;
        }
        return tokens;
    }
}
