/*
 * Read-only description of an antenna type: a numeric ID, a name and a directional flag, plus
 * matching azimuth and elevation data. For each of the two, it gives a list of Gain entries, an
 * integer alignment angle, the maximum and minimum gain, and an optional angle delta in degrees.
 */
package com.sellenia.modelservice;

import java.util.List;
import java.util.Optional;

public interface AntennaType
{
    public boolean isDirectional();

    public long getId();

    public String getName();

    public List<? extends Gain> getAzimuthGains();

    public List<? extends Gain> getElevationGains();

    public int getAzimuthAlignmentAngle();

    public int getElevationAlignmentAngle();

    public double getAzimuthMaxGain();

    public double getAzimuthMinGain();

    public double getElevationMaxGain();

    public double getElevationMinGain();

    public Optional<Double> getAzimuthGainAngleDeltaDegrees();

    public Optional<Double> getElevationGainAngleDeltaDegrees();
}
