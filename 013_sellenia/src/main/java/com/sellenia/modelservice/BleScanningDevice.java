package com.sellenia.modelservice;

import java.util.UUID;

/**
 * A device that scanned Bluetooth during the surveys.
 */
public class BleScanningDevice {

    private final UUID id;
    private final String name;

    public BleScanningDevice(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
