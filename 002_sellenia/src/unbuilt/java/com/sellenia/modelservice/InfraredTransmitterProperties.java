/*
 * Adds an immutable infrared transmitter id to the physical signal source properties, which keep
 * the physical source id.
 */
package com.sellenia.modelservice;

public class InfraredTransmitterProperties extends PhysicalSignalSourceProperties {

    private final long infraredTransmitterId;

    public InfraredTransmitterProperties(long physicalSignalSourceId, long infraredTransmitterId) {
        super(physicalSignalSourceId);
        this.infraredTransmitterId = infraredTransmitterId;
    }

    public long getInfraredTransmitterId() {
        return infraredTransmitterId;
    }

    @Override
    public String toString() {
        // Prints the physical id and then the transmitter id, joined by a semicolon, e.g.
        // InfraredTransmitterProperties(4;7).
        return "InfraredTransmitterProperties(" + getPhysicalSignalSourceId() + ";" + infraredTransmitterId + ")";
    }
}
