/*
 * Base for the properties of one physical signal source, keyed by its UUID.
 */
package com.sellenia.modelservice;

import java.util.UUID;

/**
 * Properties of a physical signal source (a radio, with its antenna).
 */
public abstract class PhysicalSignalSourceProperties {

    protected final UUID physicalSignalSourceId;

    protected PhysicalSignalSourceProperties(UUID physicalSignalSourceId) {
        // Rejects a null id at construction, so every subclass instance carries an id and
        // getPhysicalSignalSourceId never returns null.
        if (physicalSignalSourceId == null) {
            throw new IllegalArgumentException("physicalSignalSourceId: null");
        }
        this.physicalSignalSourceId = physicalSignalSourceId;
    }

    public UUID getPhysicalSignalSourceId() {
        return physicalSignalSourceId;
    }
}
