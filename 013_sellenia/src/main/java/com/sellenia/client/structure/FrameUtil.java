/*
 * Reports whether bit 0x2 of a 16-bit capability value is set.
 */
package com.sellenia.client.structure;

public class FrameUtil {

    private static final int IBSS_MASK = 0x2;
    
    public static boolean isIBSS(short capabilityInfo) {
        return (capabilityInfo & IBSS_MASK) != 0;
    }

}
