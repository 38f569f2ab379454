package com.sellenia.wifi.ie;

/**
 * The tags of the Meru vendor-specific element, with the length of their data in bytes. The tag
 * numbers are not given anywhere in the program; they are taken to follow the order in which
 * MeruInformationElement handles them, from 1. Any other number is UNKNOWN.
 */
public enum MeruTag {
    UNKNOWN(-1, 0),
    AP_ID(1, 4),
    AP_ETHER_MAC(2, 6),
    CONTROLLER_MAC(3, 6),
    RADIO_INDEX(4, 4),
    CONTROLLER_INDEX(5, 4),
    ESS_PROFILE_INDEX(6, 4),
    VIRTUAL_TSF_OFFSET(7, 4);

    private final int tagId;
    private final int lengthInBytes;

    private MeruTag(int tagId, int lengthInBytes) {
        this.tagId = tagId;
        this.lengthInBytes = lengthInBytes;
    }

    public int getTagId() {
        return tagId;
    }

    public int getLengthInBytes() {
        return lengthInBytes;
    }

    public static MeruTag from(int tagId) {
        for (MeruTag each : values()) {
            if (each.tagId == tagId) {
                return each;
            }
        }
        return UNKNOWN;
    }
}
