/*
 * Lists the one-byte packet type ids of the WiFi track format and maps a byte read from the stream
 * back to its type. The ids are stored in written tracks, so they are part of the file format.
 */
package com.sellenia.sitesurvey.project.json.wifitrack;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Various Wi-Fi track file packet types.
 */
public enum WifiTrackPacketType {

    //
    // NOTE: NEVER CHANGE AN EXISTING TYPE ID!
    //

    START_SCANNING(0),

    START_MEASUREMENT(1),

    TIME(2),

    APM_INDEX(4),

    RSSI(5),

    NOISE(6),

    CHANNEL(7),

    INFORMATION_ELEMENTS(8),

    END_MEASUREMENT(9),

    END_SCANNING(0x10),

    UNKNOWN(0xFF),

    ;

    /**
     * Built once from all constants for lookup by id.
     */
    private static final Map<Integer, WifiTrackPacketType> byIdMap = new HashMap<>();
    static {
        for (WifiTrackPacketType type : values()) {
            byIdMap.put(type.getId(), type);
        }
    }

    private final int id;

    WifiTrackPacketType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static WifiTrackPacketType getById(int type) {
        return byIdMap.get(type);
    }

    public static WifiTrackPacketType readFrom(DataInputStream inputStream) throws IOException {
        // The byte is read signed, so 0xFF comes back as -1 and matches no entry. It and any other
        // unlisted byte map to UNKNOWN rather than failing, which leaves the reader to skip the
        // packet.
        Integer iType = (int)inputStream.readByte();
        WifiTrackPacketType type = WifiTrackPacketType.getById(iType);
        if (type == null) {
            return UNKNOWN;
        }
        return type;
    }

}
