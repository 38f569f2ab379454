package com.sellenia.util;

/**
 * A dotted version number such as "1.9.0". Text that is not made of whole numbers and dots
 * throws NumberFormatException.
 */
public class Version {

    private final int[] parts;

    public Version(String version) {
        String[] texts = version.trim().split("\\.");
        parts = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            parts[i] = Integer.parseInt(texts[i]);
        }
    }

    /**
     * Compares the parts from the first up to and including the one at the index; a missing part
     * counts as 0. For example 1.9.3 and 1.9.0 are equal up to index 1.
     */
    public int compareToUpToIndex(Version other, int index) {
        for (int i = 0; i <= index; i++) {
            int compared = Integer.compare(part(i), other.part(i));
            if (compared != 0) {
                return compared;
            }
        }
        return 0;
    }

    private int part(int index) {
        return index < parts.length ? parts[index] : 0;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int part : parts) {
            if (text.length() > 0) {
                text.append('.');
            }
            text.append(part);
        }
        return text.toString();
    }
}
