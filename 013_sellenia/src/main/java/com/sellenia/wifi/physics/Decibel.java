package com.sellenia.wifi.physics;

import java.text.DecimalFormat;

/**
 * Wraps a decibel value. valueOf sends NaN and infinities to the shared UnknownDecibel.INSTANCE,
 * so the public factory builds a plain Decibel only for finite numbers.
 */
public class Decibel implements Comparable<Decibel> {

    public static final String DECIBEL_SYMBOL = "dB";

    private static final String DECIBEL_PATTERN = "0.0 " + DECIBEL_SYMBOL;

    private final double value;

    public static Decibel valueOf(double value) {
        if (Double.isFinite(value)) {
            return new Decibel(value);
        } else {
            return UnknownDecibel.INSTANCE;
        }
    }

    protected Decibel(double value) {
        this.value = value;
    }

    public double toDecibelValue() {
        return value;
    }

    @Override
    public int compareTo(Decibel o) {
        return Double.compare(this.value, o.value);
    }

    @Override
    public int hashCode() {
        return new Double(value).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance is unequal to a plain Decibel even
        // with the same value.
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        Decibel that = (Decibel)obj;
        return that.value == this.value;
    }

    @Override
    public String toString() {
        // The pattern keeps one decimal: -3.456 prints as "-3.5 dB".
        return new DecimalFormat(DECIBEL_PATTERN).format(value);
    }

}
