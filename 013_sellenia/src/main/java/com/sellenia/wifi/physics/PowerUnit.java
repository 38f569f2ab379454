/*
 * Names the two units used to show transmit power, each with a localized label and the decimal
 * count used when rounding. The conversion and rounding methods choose dBm or milliwatts from
 * their unit argument, not from the constant they are called on. isPowerAboveOrEqualToMinimum
 * checks an input against the minimum for the chosen unit.
 */
package com.sellenia.wifi.physics;

import com.sellenia.locale.Messages;

public enum PowerUnit {
    /**
     * Labels are looked up from Messages once, when the enum class initializes.
     */
    MILLIWATTS(Messages.getString("TransmitPowerViewController.MilliWatts"), 3), //$NON-NLS-1$
    DBMS(Messages.getString("DefaultUnitFormat.DBm"), 0); //$NON-NLS-1$

    private final String name;
    private final int defaultNumberOfDecimalsAccuracy;

    private PowerUnit(String name, int defaultNumberOfDecimalsAccuracy) {
        this.name = name;
        this.defaultNumberOfDecimalsAccuracy = defaultNumberOfDecimalsAccuracy;
    }

    public String getName() {
        return name;
    }

    public int getDefaultNumberOfDecimalsAccuracy() {
        return defaultNumberOfDecimalsAccuracy;
    }

    public double getTxPowerUnitValue(PowerUnit unit, Power power) {
        if (unit.equals(PowerUnit.DBMS)) {
            return power.dBmValue();
        } else {
            return power.toMilliWatts();
        }
    }

    /**
     * Rounds half-even through Quantity.round: milliwatts keep three decimals (12.34567 becomes
     * 12.346), and dBm keep none (2.5 becomes 2.0, 3.5 becomes 4.0).
     */
    public double getRoundedTxPowerUnitValue(PowerUnit unit, Power power) {
        if (unit.equals(PowerUnit.DBMS)) {
            return Quantity.round(power.dBmValue(), unit.defaultNumberOfDecimalsAccuracy);
        } else {
            return Quantity.round(power.toMilliWatts(), unit.defaultNumberOfDecimalsAccuracy);
        }
    }

    /**
     * False for NaN and for both infinities.
     */
    public boolean isNumberCheckeable(double value) {
        if (Double.isInfinite(value) || Double.isNaN(value)) {
            return false;
        } else {
            return true;
        }
    }

    private int compareValues(double value, double minimum) {
        return Double.compare(value, minimum);
    }

    /**
     * Only the minimum for the given unit is consulted. Double.compare orders NaN above every
     * number, so a NaN input returns true.
     */
    public boolean isPowerAboveOrEqualToMinimum(PowerUnit unit, double inputFieldValue, double mWMinimumm, double dBmMinimum) {
        if (unit.equals(PowerUnit.MILLIWATTS)) {
            if (compareValues(inputFieldValue, mWMinimumm) < 0) {
                return false;
            }
        }

        if (unit.equals(PowerUnit.DBMS)) {
            if (compareValues(inputFieldValue, dBmMinimum) < 0) {
                return false;
            }
        }
        return true;
    }

}
