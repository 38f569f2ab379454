/*
 * Holds a latitude as separate degrees, minutes and seconds plus a NORTH or SOUTH hemisphere. No
 * decimal value is derived here, and nothing checks that minutes or seconds stay below 60 or that
 * degrees are non-negative, so range and sign rules fall to whoever reads the parts.
 */
package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): Latitude.
 */
public class Latitude {
    private Double degrees;
    private Double minutes;
    private Double seconds;
    private HemisphereEnum hemisphere;

    public Double getDegrees() {
        return degrees;
    }

    public void setDegrees(Double degrees) {
        this.degrees = degrees;
    }

    public Double getMinutes() {
        return minutes;
    }

    public void setMinutes(Double minutes) {
        this.minutes = minutes;
    }

    public Double getSeconds() {
        return seconds;
    }

    public void setSeconds(Double seconds) {
        this.seconds = seconds;
    }

    public HemisphereEnum getHemisphere() {
        return hemisphere;
    }

    public void setHemisphere(HemisphereEnum hemisphere) {
        this.hemisphere = hemisphere;
    }

    /**
     * Only two constants; fromValue maps "NORTH" and "SOUTH" exactly and returns null for anything
     * else, including "N" or null.
     */
    public static enum HemisphereEnum {
        NORTH("NORTH"),
        SOUTH("SOUTH");

        private final String value;

        HemisphereEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static HemisphereEnum fromValue(String value) {
            for (HemisphereEnum each : values()) {
                if (each.value.equals(value)) {
                    return each;
                }
            }
            return null;
        }
    }
}
