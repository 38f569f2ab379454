package com.sellenia.wifi.physics;

/**
 * A decibel value that is not known (NaN), from Decibel.valueOf of a value that is not finite.
 */
public final class UnknownDecibel extends Decibel {

    public static final UnknownDecibel INSTANCE = new UnknownDecibel();

    private UnknownDecibel() {
        super(Double.NaN);
    }

    @Override
    public String toString() {
        return "unknown dB";
    }
}
