/*
 * Maps a signed byte to 0..255, e.g. -1 becomes 255.
 */
package com.sellenia.util;

public class NumberUtil {

    public static int toUnsignedInt(byte b) {
        int v = b;
        return v < 0 ? 256 + v : v;
    }

}
