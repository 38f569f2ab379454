package com.sellenia.commons.collections;

import java.util.Comparator;

/**
 * An implementation of a new Java Comparator that compares Strings
 * with alphanumeric characters in a "human" sort order
 * rather than a mere ASCIIbetical sort order.  This is accomplished by
 * comparing strings on a chunk-by-chunk basis, where chunks are groups
 * of characters that are either all numeric or all non-numeric text.
 *
 * Note: The AlphanumComparator will place all Strings that begin with
 * numeric characters before Strings that do not begin with numeric
 * chacters.
 *
 */
public class AlphanumComparator implements Comparator<String> {

    public static final AlphanumComparator INSTANCE = new AlphanumComparator();

    private AlphanumComparator() {
    }

    /**
     * Chunks are compared pairwise until one differs. For "file9" and "file10", "file" ties, then
     * 9 < 10, so the result is negative. The loop stops once either string is used up, and a string
     * with characters left sorts after the one used up, so "a" sorts before "a1".
     */
    public int compare(String s1, String s2) {
        int s1length = s1.length();
        int s2length = s2.length();
        int s1ChunkStart = 0;
        int s2ChunkStart = 0;
        do {
            String s1NextChunk = getNextChunk(s1, s1length, s1ChunkStart);
            String s2NextChunk = getNextChunk(s2, s2length, s2ChunkStart);
            int chunkCompare = compareChunks(s1NextChunk, s2NextChunk);
            if (chunkCompare != 0)
                return chunkCompare;
            s1ChunkStart += s1NextChunk.length();
            s2ChunkStart += s2NextChunk.length();
        } while (s1ChunkStart < s1length && s2ChunkStart < s2length);
        return Boolean.compare(s1ChunkStart < s1length, s2ChunkStart < s2length);
    }

    private static int compareChunks(String s1NextChunk, String s2NextChunk) {
        if (s1NextChunk.isEmpty()) {
            return s2NextChunk.isEmpty() ? 0 : -1;
        }
        else if (s2NextChunk.isEmpty()) {
            return 1;
        }
        boolean s1NextChunkHasDigits = Character.isDigit(s1NextChunk.charAt(0));
        boolean s2NextChunkHasDigits = Character.isDigit(s2NextChunk.charAt(0));
        if (s1NextChunkHasDigits != s2NextChunkHasDigits) {
            // A digit chunk sorts before a text chunk at the same position.
            return s1NextChunkHasDigits ? -1 : 1;
        }
        if (s1NextChunkHasDigits && s2NextChunkHasDigits) {
            // Digit chunks compare by numeric value, so "007" equals "7". A chunk too large for a
            // long, more than 19 digits, throws NumberFormatException.
            return Long.compare(Long.parseLong(s1NextChunk), Long.parseLong(s2NextChunk));
        }
        // Text chunks compare case-insensitively.
        return s1NextChunk.compareToIgnoreCase(s2NextChunk);
    }

    private static String getNextChunk(String s, int sLength, int chunkStart) {
        // An empty string gives an empty chunk, which compareChunks sorts before any non-empty
        // chunk.
        if (s.isEmpty()) {
            return "";
        }
        // The chunk type comes from its first character. The chunk ends before the first character
        // of the other type or at the end of the string.
        boolean isDigitChunk = Character.isDigit(s.charAt(chunkStart));
        StringBuilder sBuilder = new StringBuilder();
        boolean chunkEndFound = false;
        int chunkMarker = chunkStart;
        do {
            char nextChar = s.charAt(chunkMarker);
            if (Character.isDigit(nextChar) == isDigitChunk) {
                sBuilder.append(nextChar);
            }
            else {
                chunkEndFound = true;
            }
            if (++chunkMarker >= sLength) {
                chunkEndFound = true;
            }
        } while (!chunkEndFound);
        return sBuilder.toString();
    }

}
