/*
 * Holds a scanning device's UUID, MAC text, name and DeviceIdentification; each is set once in the
 * constructor and returned unchanged by its getter.
 */
package com.sellenia.modelservice;

import com.sellenia.rssinormalization.DeviceIdentification;
import java.util.UUID;

/**
 * A device that scanned Wi-Fi during the surveys.
 */
public class ScanningDevice {

    private final UUID id;
    /**
     * The MAC is kept as a plain string, in whatever format the caller passed.
     */
    private final String mac;
    private final String name;
    private final DeviceIdentification deviceIdentification;

    public ScanningDevice(UUID id, String mac, String name, DeviceIdentification deviceIdentification) {
        this.id = id;
        this.mac = mac;
        this.name = name;
        this.deviceIdentification = deviceIdentification;
    }

    public UUID getId() {
        return id;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public DeviceIdentification getDeviceIdentification() {
        return deviceIdentification;
    }
}
