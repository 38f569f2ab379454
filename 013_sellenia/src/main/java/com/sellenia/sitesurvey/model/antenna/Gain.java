/*
 * An immutable gain sample, an angle in degrees with a value in dBi. It passes both values to the
 * modelservice Gain superclass and keeps its own copies. Those copies drive equality, hashing,
 * toString and the overridden getAngle and getDbiValue.
 */
package com.sellenia.sitesurvey.model.antenna;

/**
 * This represents a configurable antenna gain in dBi units. The gain can be
 * available at different points like azimuth or elevation.
 */
public class Gain extends com.sellenia.modelservice.Gain {

    private final double angleInDegrees;

    private final double dBi;

    public Gain(double angleInDegrees, double dBi) {
        super(angleInDegrees, dBi);
        this.angleInDegrees = angleInDegrees;
        this.dBi = dBi;
    }

    public static Gain gainAt(double angleInDegrees, double dBi) {
        return new Gain(angleInDegrees, dBi);
    }

    public double getDBi() {
        return dBi;
    }

    public double getAngleInDegrees() {
        return angleInDegrees;
    }

    @Override
    public int hashCode() {
        // Combines the hashes of the boxed angle and dBi with XOR.
        return ((Double) angleInDegrees).hashCode() ^ ((Double) dBi).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so a subclass sample never equals a base sample.
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        Gain that = (Gain) obj;
        // Primitive comparison with no tolerance, so 90.0 and 90.0000001 degrees are different
        // gains.
        return (that.angleInDegrees == this.angleInDegrees) && (that.dBi == this.dBi);
    }

    @Override
    public String toString() {
        return "Gain<" +
        "angle=" + angleInDegrees +
        ", dBi=" + dBi +
        ">";
    }

    /**
     * Answers from this class's own field rather than from state held by the superclass.
     */
    @Override
    public double getAngle() {
        return getAngleInDegrees();
    }

    @Override
    public double getDbiValue() {
        return getDBi();
    }

}
