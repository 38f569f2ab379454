/*
 * Links a logical signal source to the physical one that sends it, as a value: equals and hashCode
 * both use the pair of UUIDs, so identical pairs collapse to one entry in a set.
 */
package com.sellenia.modelservice;

import java.util.Objects;
import java.util.UUID;

/**
 * Which physical signal source (radio) sends a logical one (BSSID); several logical sources can map
 * to the same physical one.
 */
public class SignalSourceAssociation {

    private final UUID logicalSignalSourceId;
    private final UUID physicalSignalSourceId;

    public SignalSourceAssociation(UUID logicalSignalSourceId, UUID physicalSignalSourceId) {
        this.logicalSignalSourceId = logicalSignalSourceId;
        this.physicalSignalSourceId = physicalSignalSourceId;
    }

    public UUID getLogicalSignalSourceId() {
        return logicalSignalSourceId;
    }

    public UUID getPhysicalSignalSourceId() {
        return physicalSignalSourceId;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also returns false for null, and an instance of a subclass counts as
        // equal when both UUIDs match.
        if (!(obj instanceof SignalSourceAssociation)) {
            return false;
        }
        SignalSourceAssociation that = (SignalSourceAssociation) obj;
        return Objects.equals(logicalSignalSourceId, that.logicalSignalSourceId)
                && Objects.equals(physicalSignalSourceId, that.physicalSignalSourceId);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null ids, matching Objects.equals above, so an association with a
        // missing id still hashes and compares without throwing.
        return Objects.hash(logicalSignalSourceId, physicalSignalSourceId);
    }

    @Override
    public String toString() {
        return "LSSID=" + logicalSignalSourceId + " -> PSSID=" + physicalSignalSourceId;
    }
}
