/*
 * JNA mapping of a route table: an entry count followed by a fixed array of 50 rows. It is built
 * empty or read from existing native memory, and ByValue and ByReference variants let it be passed
 * to native calls either way.
 */
package com.sellenia.sitesurvey.windows;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class MIB_IPFORWARDTABLE extends Structure {

    public int dwNumEntries;
    public MIB_IPFORWARDROW[] rows = new MIB_IPFORWARDROW[50];

    public MIB_IPFORWARDTABLE() {
        super();
        setAlignType(Structure.ALIGN_DEFAULT);
    }

    public MIB_IPFORWARDTABLE(final Pointer pointer) {
        super();
        useMemory(pointer);
        read();
    }

    public static class ByValue extends MIB_IPFORWARDTABLE implements Structure.ByValue {
    }

    public static class ByReference extends MIB_IPFORWARDTABLE implements Structure.ByReference {
        public ByReference(Pointer pointer) {
            super(pointer);
        }

        public ByReference() {
            super();
        }
    }

    public MIB_IPFORWARDROW[] getRows() {
        // Returns the first dwNumEntries rows as a new array; a count above 50 pads the end with
        // null, and a negative count throws IllegalArgumentException.
        return Arrays.copyOfRange(rows, 0, dwNumEntries);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("dwNumEntries", "rows");
    }

}
