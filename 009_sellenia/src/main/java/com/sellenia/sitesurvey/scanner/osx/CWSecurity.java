/*
 * Enumerates wireless network security types, each tied to an integer code. A map filled once when
 * the class loads turns a native code back into its constant.
 */
package com.sellenia.sitesurvey.scanner.osx;

import java.util.HashMap;
import java.util.Map;

public enum CWSecurity {
    // Open Network (No security)
    kCWSecurityNone(0),

    // WEP
    kCWSecurityWEP(1),

    // WPA/WPA2 Personal (PSK)
    kCWSecurityWPAPersonal(2),

    // WPA/WPA2 Personal (PSK) Mixed
    kCWSecurityWPAPersonalMixed(3),

    // WPA2 Personal (PSK)
    kCWSecurityWPA2Personal(4),

    kCWSecurityPersonal(5),
    kCWSecurityDynamicWEP(6),
    kCWSecurityWPAEnterprise(7),
    kCWSecurityWPAEnterpriseMixed(8),
    kCWSecurityWPA2Enterprise(9),
    kCWSecurityEnterprise(10),

    // Reserved
    kCWSecurityUnknown(Integer.MAX_VALUE);

    private final int value;
    private final static Map<Integer, CWSecurity> mapping;
    static {
        mapping = new HashMap<>();
        // Each constant has a distinct code, so no map entry overwrites another.
        for (int i = 0; i < CWSecurity.values().length; i++) {
            final CWSecurity entry = CWSecurity.values()[i];
            mapping.put(entry.getValue(), entry);
        }
    }
    CWSecurity(int value) {
        this.value = value;
    }
    /**
     * Returns null for any code without a constant, such as a negative number or 11.
     */
    public static CWSecurity getByValue(int value) {
        return mapping.get(value);
    }
    public int getValue() {
        return value;
    }
}
