package com.sellenia.wifi.physics;

/**
 * The frequency of no channel (NaN hertz), an unknown quantity.
 */
public final class NullFrequency extends Frequency {

    public static final NullFrequency INSTANCE = new NullFrequency();

    private NullFrequency() {
        super(Double.NaN);
    }

    @Override
    protected boolean isNull() {
        return true;
    }

    @Override
    public String toString() {
        return "unknown frequency";
    }
}
