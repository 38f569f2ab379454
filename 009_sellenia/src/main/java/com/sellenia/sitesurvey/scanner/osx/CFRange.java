/*
 * Maps a native range structure for JNA. It holds a start position that begins at zero and a
 * caller-given length, both native-long sized; ByValue passes it by value.
 */
package com.sellenia.sitesurvey.scanner.osx;

import com.sun.jna.NativeLong;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class CFRange extends Structure {
    public NativeLong location = new NativeLong(0L);
    public NativeLong length;

    public CFRange(long length) {
        this.length = new NativeLong(length);
    }

    /**
     * JNA lays out fields in this order, so it must match the native structure.
     */
    protected List<String> getFieldOrder() {
        return Arrays.asList("location", "length");
    }

    public static class ByValue extends CFRange implements Structure.ByValue {
        public ByValue() {
            super(0L);
        }

        public ByValue(long length) {
            super(length);
        }
    }
}
