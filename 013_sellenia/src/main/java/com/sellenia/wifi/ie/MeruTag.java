package com.sellenia.wifi.ie;

/**
 * The tags of the Meru vendor-specific element. The tag numbers are not given anywhere in the
 * program; they are taken to follow the order in which MeruInformationElement handles them, from 1.
 * Any other number is UNKNOWN.
 */
public enum MeruTag {
    UNKNOWN(-1),
    AP_ID(1),
    AP_ETHER_MAC(2),
    CONTROLLER_MAC(3),
    RADIO_INDEX(4),
    CONTROLLER_INDEX(5),
    ESS_PROFILE_INDEX(6),
    VIRTUAL_TSF_OFFSET(7);

    private final int value;

    private MeruTag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static MeruTag from(int value) {
        for (MeruTag each : values()) {
            if (each.value == value) {
                return each;
            }
        }
        return UNKNOWN;
    }
}
