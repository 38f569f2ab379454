/*
 * Represents an angle that remembers whether it was given in degrees or radians, plus one shared
 * instance for an unknown angle. The degrees and radians factories pick a private subclass. Each
 * subclass converts to the other unit on demand through Math.toRadians or Math.toDegrees, and
 * returns itself when already in the requested unit. Equality requires the same concrete class, so
 * Angle.degrees(180) never equals Angle.radians(Math.PI) although both describe the same turn;
 * convert both to one unit before comparing.
 */
package com.sellenia.sitesurvey.model.accesspoint;

public abstract class Angle {

    /**
     * Compass headings expressed in degrees, meant for Angle.degrees; for example
     * Angle.degrees(EAST).toRadianValue() gives about 1.5708.
     */
    public final static double NORTH = 0;
    public final static double NORTHEAST = 45;
    public final static double EAST = 90;
    public final static double SOUTHEAST = 135;
    public final static double SOUTH = 180;
    public final static double SOUTHWEST = 225;
    public final static double WEST = 270;
    public final static double NORTHWEST = 315;

    public static Angle degrees(final double value) {
        return new DegreesAngle(value);
    }

    public static Angle radians(final double value) {
        return new RadiansAngle(value);
    }

    public abstract double toRadianValue();

    public abstract double toDegreeValue();

    public abstract Angle toRadians();

    public abstract Angle toDegrees();

    /**
     * The base hash is constant and the base equals only checks the runtime class; the subclasses
     * that hold a value override both to add the stored number.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!obj.getClass().equals(this.getClass())) {
            return false;
        }
        return true;
    }

    /**
     * Every angle except UnknownAngle reports itself as known.
     */
    public boolean isKnown() {
        return true;
    }

    private static class DegreesAngle extends Angle {

        private double degrees;

        public DegreesAngle(double value) {
            this.degrees = value;
        }

        @Override
        public double toDegreeValue() {
            return degrees;
        }

        @Override
        public double toRadianValue() {
            return Math.toRadians(degrees);
        }

        @Override
        public Angle toDegrees() {
            return this;
        }

        /**
         * Builds a new RadiansAngle, so a degrees angle of 90 becomes a radians angle holding
         * about 1.5708.
         */
        @Override
        public Angle toRadians() {
            return Angle.radians(toRadianValue());
        }

        @Override
        public int hashCode() {
            return (new Double(degrees)).hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (!super.equals(obj)) {
                return false;
            }
            DegreesAngle that = (DegreesAngle) obj;
            return that.degrees == this.degrees;
        }

        /**
         * The format keeps no decimals, so 45.6 degrees prints as 46°.
         */
        @Override
        public String toString() {
            return String.format("%1.0f°", degrees);
        }
    }

    private static class RadiansAngle extends Angle {

        private double radians;

        public RadiansAngle(double value) {
            this.radians = value;
        }

        @Override
        public double toDegreeValue() {
            return Math.toDegrees(radians);
        }

        @Override
        public double toRadianValue() {
            return radians;
        }

        @Override
        public Angle toDegrees() {
            return Angle.degrees(toDegreeValue());
        }

        @Override
        public Angle toRadians() {
            return this;
        }

        @Override
        public int hashCode() {
            return (new Double(radians)).hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (!super.equals(obj)) {
                return false;
            }
            RadiansAngle that = (RadiansAngle) obj;
            return that.radians == this.radians;
        }

        /**
         * This also rounds to a whole number, so 1.5708 radians prints as 2 rad.
         */
        @Override
        public String toString() {
            return String.format("%1.0f rad", radians);
        }
    }

    /**
     * Stands for a missing heading. Both value getters return 0, so callers must test isKnown to
     * tell it apart from a real angle of zero.
     */
    public static class UnknownAngle extends Angle {

        public static final UnknownAngle INSTANCE = new UnknownAngle();

        @Override
        public double toDegreeValue() {
            return 0;
        }

        @Override
        public Angle toDegrees() {
            return this;
        }

        @Override
        public double toRadianValue() {
            return 0;
        }

        @Override
        public Angle toRadians() {
            return this;
        }

        @Override
        public boolean isKnown() {
            return false;
        }

        @Override
        public int hashCode() {
            return 0;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj.getClass() != this.getClass()) {
                return false;
            }
            return super.equals(obj);
        }

        @Override
        public String toString() {
            return "UNKNOWN";
        }
    }

    /**
     * Returns the shared instance, so every unknown angle obtained here is the same object.
     */
    public static Angle unknown() {
        return UnknownAngle.INSTANCE;
    }
}
