/*
 * JNA mapping of one IPv4 route row as fourteen 32-bit int fields in native order, 56 bytes with
 * default alignment. It is either allocated empty or laid over memory that already holds a row.
 */
package com.sellenia.sitesurvey.windows;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class MIB_IPFORWARDROW extends Structure {
    public int dwForwardDest;
    public int dwForwardMask;
    public int dwForwardPolicy;
    public int dwForwardNextHop;
    public int dwForwardIfIndex;
    public int dwForwardType;
    public int dwForwardProto;
    public int dwForwardAge;
    public int dwForwardNextHopAS;
    public int dwForwardMetric1;
    public int dwForwardMetric2;
    public int dwForwardMetric3;
    public int dwForwardMetric4;
    public int dwForwardMetric5;

    public MIB_IPFORWARDROW() {
    }

    public MIB_IPFORWARDROW(final Pointer pointer) {
        super(pointer);
    }

    @Override
    protected List<String> getFieldOrder() {
        // JNA lays out fields in this list's order, so the list must follow the native layout;
        // renaming a field without updating this string breaks the mapping.
        return Arrays.asList(new String[]{"dwForwardDest", "dwForwardMask", "dwForwardPolicy", "dwForwardNextHop", "dwForwardIfIndex", "dwForwardType", "dwForwardProto", "dwForwardAge", "dwForwardNextHopAS", "dwForwardMetric1", "dwForwardMetric2", "dwForwardMetric3", "dwForwardMetric4", "dwForwardMetric5"});
    }
}
