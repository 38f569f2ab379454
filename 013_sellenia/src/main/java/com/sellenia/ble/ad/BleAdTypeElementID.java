package com.sellenia.ble.ad;

/**
 * The AD type ids (Bluetooth assigned numbers) of the elements this program reads.
 */
public enum BleAdTypeElementID {
    FLAGS(0x01),
    SERVICE_CLASS_16bitUUIDS_INCOMPLETE_LIST(0x02),
    SERVICE_CLASS_16bitUUIDS_COMPLETE_LIST(0x03),
    SERVICE_CLASS_32bitUUIDS_INCOMPLETE_LIST(0x04),
    SERVICE_CLASS_32bitUUIDS_COMPLETE_LIST(0x05),
    SERVICE_CLASS_128bitUUIDS_INCOMPLETE_LIST(0x06),
    SERVICE_CLASS_128bitUUIDS_COMPLETE_LIST(0x07),
    LOCAL_NAME_SHORTENED(0x08),
    LOCAL_NAME_COMPLETE(0x09),
    TX_POWER_LEVEL(0x0A),
    APPEARANCE(0x19),
    MANUFACTURER_SPECIFIC_DATA(0xFF);

    private final int adTypeID;

    BleAdTypeElementID(int adTypeID) {
        this.adTypeID = adTypeID;
    }

    public int getAdTypeID() {
        return adTypeID;
    }

    /**
     * Null for an id not listed here.
     */
    public static BleAdTypeElementID getByID(int adTypeID) {
        for (BleAdTypeElementID id : values()) {
            if (id.adTypeID == adTypeID) {
                return id;
            }
        }
        return null;
    }
}
