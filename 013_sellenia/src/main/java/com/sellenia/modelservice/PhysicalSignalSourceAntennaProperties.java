/*
 * Immutable antenna setup of one physical signal source: the antenna type's numeric ID and the
 * antenna's azimuth and elevation values, on top of the inherited physical signal source ID.
 */
package com.sellenia.modelservice;

import java.util.UUID;

public class PhysicalSignalSourceAntennaProperties
extends PhysicalSignalSourceProperties
{
    private final long antennaTypeId;

    private final double azimuth;

    private final double elevation;

    public PhysicalSignalSourceAntennaProperties(UUID physicalSignalSourceId, long antennaTypeId, double azimuth, double elevation)
    {
        super(physicalSignalSourceId);
        this.antennaTypeId = antennaTypeId;
        this.azimuth = azimuth;
        this.elevation = elevation;
    }

    public long getAntennaTypeId()
    {
        return antennaTypeId;
    }

    public double getAzimuth()
    {
        return azimuth;
    }

    public double getElevation()
    {
        return elevation;
    }

    @Override public String toString()
    {
        // Starts with the runtime class's simple name, so a subclass prints its own name, and
        // reads the inherited physicalSignalSourceId field directly rather than through a getter.
        return String.format("%s<antennaTypeId=%s, physicalSignalSourceId=%s, azimuth=%s, elevation=%s>",
                             getClass().getSimpleName(),
                             antennaTypeId,
                             physicalSignalSourceId,
                             azimuth,
                             elevation);
    }
}
