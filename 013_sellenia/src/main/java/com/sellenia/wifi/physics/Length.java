/*
 * Holds a length in metres on top of Quantity; the feet factory multiplies by 0.3048 and toFeet
 * divides by it, so 10 ft is stored as 3.048 m and reads back as 10.
 */
package com.sellenia.wifi.physics;

/**
 * A length, held in metres.
 */
public class Length extends Quantity<Length> {

    public static final String METRE_SYMBOL = "m";

    private static final double METRES_PER_FOOT = 0.3048;

    public static final Length ZERO = new Length(0.0);

    public static Length metres(double value) {
        return new Length(value);
    }

    public static Length feets(double value) {
        return new Length(value * METRES_PER_FOOT);
    }

    public Length(double metres) {
        super(metres, METRE_SYMBOL);
    }

    @Override
    public Length newOfSameType(double value) {
        return new Length(value);
    }

    public double toMetres() {
        return getValue();
    }

    public double toFeet() {
        return getValue() / METRES_PER_FOOT;
    }
}
