package com.sellenia.visualization.capacity;

/**
 * IEEE 802.11 MAC frame subtypes by frame type (type and subtype numbers of the frame control
 * field), under which the capacity estimation reports medium usage and packet rates.
 */
public enum IEEE80211MacFrameTypeAndSubType {
    ASSOCIATION_REQUEST(MacFrameType.MANAGEMENT, 0),
    ASSOCIATION_RESPONSE(MacFrameType.MANAGEMENT, 1),
    REASSOCIATION_REQUEST(MacFrameType.MANAGEMENT, 2),
    REASSOCIATION_RESPONSE(MacFrameType.MANAGEMENT, 3),
    PROBE_REQUEST(MacFrameType.MANAGEMENT, 4),
    PROBE_RESPONSE(MacFrameType.MANAGEMENT, 5),
    BEACON(MacFrameType.MANAGEMENT, 8),
    DISASSOCIATION(MacFrameType.MANAGEMENT, 10),
    AUTHENTICATION(MacFrameType.MANAGEMENT, 11),
    DEAUTHENTICATION(MacFrameType.MANAGEMENT, 12),
    ACTION(MacFrameType.MANAGEMENT, 13),
    BLOCK_ACK_REQUEST(MacFrameType.CONTROL, 8),
    BLOCK_ACK(MacFrameType.CONTROL, 9),
    RTS(MacFrameType.CONTROL, 11),
    CTS(MacFrameType.CONTROL, 12),
    ACK(MacFrameType.CONTROL, 13),
    DATA(MacFrameType.DATA, 0),
    NULL(MacFrameType.DATA, 4),
    QOS_DATA(MacFrameType.DATA, 8),
    QOS_NULL(MacFrameType.DATA, 12);

    /**
     * The frame type (two bits of the frame control field).
     */
    public enum MacFrameType {
        MANAGEMENT(0),
        CONTROL(1),
        DATA(2);

        private final int type;

        MacFrameType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private final MacFrameType macFrameType;
    private final int subType;

    IEEE80211MacFrameTypeAndSubType(MacFrameType macFrameType, int subType) {
        this.macFrameType = macFrameType;
        this.subType = subType;
    }

    public MacFrameType getMacFrameType() {
        return macFrameType;
    }

    public int getSubType() {
        return subType;
    }
}
