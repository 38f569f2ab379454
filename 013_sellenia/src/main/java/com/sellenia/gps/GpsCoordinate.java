/*
 * Holds a sexagesimal angle and the quadrant letter that gives it a sign; Latitude and Longitude
 * only narrow the type. toDegrees multiplies the angle by the quadrant's sign, toString shows the
 * angle with the letter, and equality needs the same class, angle and quadrant.
 */
package com.sellenia.gps;

import com.sellenia.survey.model.angle.SexagesimalAngle;

import java.util.Objects;

/**
 * An angle on one axis of the globe together with its quadrant (N/S for latitude, E/W for
 * longitude).
 */
public abstract class GpsCoordinate {

    public enum Quadrant {
        /**
         * Sign applied by toDegrees: +1 for north and east, -1 for south and west.
         */
        NORTH('N', 1), SOUTH('S', -1), EAST('E', 1), WEST('W', -1);

        private final char shorthand;
        private final int sign;

        Quadrant(char shorthand, int sign) {
            this.shorthand = shorthand;
            this.sign = sign;
        }

        public char getShorthand() {
            return shorthand;
        }

        /**
         * The letter is matched ignoring case.
         */
        public static Quadrant quadrantForShorthand(char shorthand) {
            for (Quadrant quadrant : values()) {
                // Upper-casing the input lets 'w' find WEST; any letter other than N, S, E or W
                // throws IllegalArgumentException.
                if (quadrant.shorthand == Character.toUpperCase(shorthand)) {
                    return quadrant;
                }
            }
            throw new IllegalArgumentException("no quadrant for " + shorthand);
        }
    }

    private final SexagesimalAngle sexagesimalAngle;
    private final Quadrant quadrant;

    protected GpsCoordinate(SexagesimalAngle sexagesimalAngle, Quadrant quadrant) {
        this.sexagesimalAngle = sexagesimalAngle;
        this.quadrant = quadrant;
    }

    public SexagesimalAngle getSexagesimalAngle() {
        return sexagesimalAngle;
    }

    public Quadrant getQuadrant() {
        return quadrant;
    }

    /**
     * Signed decimal degrees: south and west are negative.
     */
    public double toDegrees() {
        // An angle whose toDegrees is 12.5 with WEST gives -12.5.
        return quadrant.sign * sexagesimalAngle.toDegrees();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes keeps a Latitude and a Longitude with the same angle and quadrant
        // unequal.
        if (o == null || getClass() != o.getClass()) return false;
        GpsCoordinate that = (GpsCoordinate) o;
        return sexagesimalAngle.equals(that.sexagesimalAngle) && quadrant == that.quadrant;
    }

    @Override
    public int hashCode() {
        return Objects.hash(sexagesimalAngle, quadrant);
    }

    @Override
    public String toString() {
        return sexagesimalAngle + " " + quadrant.getShorthand();
    }
}
