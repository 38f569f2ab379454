package com.sellenia.modelservice;

import java.util.UUID;

/**
 * Properties of a logical signal source (what is heard: a BSSID, a Bluetooth device).
 */
public abstract class LogicalSignalSourceProperties {

    protected final UUID logicalSignalSourceId;

    protected LogicalSignalSourceProperties(UUID logicalSignalSourceId) {
        if (logicalSignalSourceId == null) {
            throw new IllegalArgumentException("logicalSignalSourceId: null");
        }
        this.logicalSignalSourceId = logicalSignalSourceId;
    }

    public UUID getLogicalSignalSourceId() {
        return logicalSignalSourceId;
    }
}
