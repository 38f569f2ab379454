package com.sellenia.wifi.physics;

/**
 * A length that is not known (NaN metres). All unknown lengths are equal.
 */
public class UnknownLength extends Length {

    private static final UnknownLength INSTANCE = new UnknownLength();

    public static UnknownLength getInstance() {
        return INSTANCE;
    }

    public UnknownLength() {
        super(Double.NaN);
    }

    @Override
    protected boolean isNull() {
        return true;
    }

    @Override
    public String toString() {
        return "unknown length";
    }
}
