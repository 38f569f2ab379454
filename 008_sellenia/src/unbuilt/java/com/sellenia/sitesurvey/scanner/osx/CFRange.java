/*
 * JNA structure for a CoreFoundation range whose start stays 0; ByValue lets it be passed by
 * value, as the byte-copy bindings in CoreFoundation take it.
 */
package com.sellenia.sitesurvey.scanner.osx;

import com.sun.jna.NativeLong;
import com.sun.jna.Structure;

public class CFRange extends Structure {

    public NativeLong location = new NativeLong(0);

    public NativeLong length;

    public CFRange(long length) {
        this.length = new NativeLong(length);
    }

    public static class ByValue extends CFRange implements Structure.ByValue {

        public ByValue() {
            super(0);
        }

        public ByValue(long length) {
            super(length);
        }
    }
}
