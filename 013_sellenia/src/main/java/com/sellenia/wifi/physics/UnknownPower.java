package com.sellenia.wifi.physics;

/**
 * A power that is not known (NaN). All unknown powers are equal.
 */
public class UnknownPower extends Power {

    public static final UnknownPower INSTANCE = new UnknownPower();

    public static UnknownPower getInstance() {
        return INSTANCE;
    }

    private UnknownPower() {
        super(Double.NaN);
    }

    @Override
    protected boolean isNull() {
        return true;
    }

    @Override
    public String toString() {
        return "unknown power";
    }
}
