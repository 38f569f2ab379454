package com.sellenia.sitesurvey.scanner.osx;

import java.util.HashMap;
import java.util.Map;

public enum CWPHYMode {
    // Indicates that the interface is not currently associated to a network. No PHY
    // mode is defined.
    kCWPHYModeNone(0),

    // IEEE 802.11a
    kCWPHYMode11a(1),

    // IEEE 802.11b
    kCWPHYMode11b(2),

    // IEEE 802.11g
    kCWPHYMode11g(3),

    // IEEE 802.11n
    kCWPHYMode11n(4),

    // IEEE 802.11ac
    kCWPHYMode11ac(5);

    private final int value;
    /**
     * Reverse lookup from the native integer to its constant. It is built once, when the enum
     * class loads.
     */
    private final static Map<Integer, CWPHYMode> mapping;
    static {
        mapping = new HashMap<>();
        for (int i = 0; i < CWPHYMode.values().length; i++) {
            final CWPHYMode entry = CWPHYMode.values()[i];
            mapping.put(entry.getValue(), entry);
        }
    }
    CWPHYMode(int value) {
        this.value = value;
    }
    /**
     * Returns null for an integer with no constant, for example 6.
     */
    public static CWPHYMode getByValue(int value) {
        return mapping.get(value);
    }
    public int getValue() {
        return value;
    }
}
