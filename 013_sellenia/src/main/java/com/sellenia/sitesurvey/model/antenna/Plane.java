package com.sellenia.sitesurvey.model.antenna;

import com.sellenia.sitesurvey.model.accesspoint.Angle;

import java.util.ArrayList;
import java.util.List;

/**
 * One cut of an antenna pattern: the gains around the antenna in the horizontal (azimuth) or
 * vertical (elevation) plane, and the angle the pattern is aligned to.
 */
public class Plane {

    public enum Type {
        Azimuth, Elevation
    }

    private final Angle alignment;
    private final List<Gain> gains;
    private final Type type;

    public Plane(Angle alignment, List<Gain> gains, Type type) {
        this.alignment = alignment;
        this.gains = new ArrayList<>(gains);
        this.type = type;
    }

    public Angle getAlignment() {
        return alignment;
    }

    /**
     * Returns a copy, so changes to the returned list never reach this plane.
     */
    public List<Gain> getGains() {
        return new ArrayList<>(gains);
    }

    public Type getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Plane)) {
            return false;
        }
        Plane other = (Plane) obj;
        return alignment.equals(other.alignment) && gains.equals(other.gains) && type == other.type;
    }

    @Override
    public int hashCode() {
        return (alignment.hashCode() * 31 + gains.hashCode()) * 31 + type.hashCode();
    }
}
