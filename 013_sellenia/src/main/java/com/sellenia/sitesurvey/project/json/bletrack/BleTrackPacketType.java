package com.sellenia.sitesurvey.project.json.bletrack;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The packet types of a BLE track record; the ids of the Wi-Fi track packets they share with it
 * are the same (WifiTrackPacketType).
 */
public enum BleTrackPacketType {

    START_MEASUREMENT(1),

    TIME(2),

    APM_INDEX(4),

    RSSI(5),

    AD_TYPE_ELEMENTS(8),

    END_MEASUREMENT(9),

    UNKNOWN(0xFF),

    ;

    private static final Map<Integer, BleTrackPacketType> byIdMap = new HashMap<>();
    static {
        for (BleTrackPacketType type : values()) {
            byIdMap.put(type.getId(), type);
        }
    }

    private final int id;

    BleTrackPacketType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static BleTrackPacketType getById(int type) {
        return byIdMap.get(type);
    }

    /**
     * Reads the one-byte type id that starts each packet; an id with no type is UNKNOWN.
     */
    public static BleTrackPacketType readFrom(DataInputStream inputStream) throws IOException {
        BleTrackPacketType type = getById((int) inputStream.readByte());
        return type == null ? UNKNOWN : type;
    }
}
