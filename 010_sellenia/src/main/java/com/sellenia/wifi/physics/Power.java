/*
 * Represents a power level stored in watts by the Quantity base, with its dBm value computed once
 * at construction and kept beside it. Factories accept watts, milliwatts, dBm, text with a unit
 * suffix, or a one-byte compact code. The dBm path hands out shared instances for whole values
 * from -200 to 0 dBm, which the static block fills.
 */
package com.sellenia.wifi.physics;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

public class Power extends Quantity<Power> {

	public static final String WATT_SYMBOL = "W";
    public static final String DBM_SYMBOL = "dBm";
	
    private static final NumberFormat WATTS_FORMAT = wattFormat();
    private static final NumberFormat DBM_FORMAT = dbmFormat();
    
    /*
     * Precompute the powers for all whole dBm values within a fixed range.
     * As a side benefit, cached values can be compared by == as well.
     */
    private static final int cachedDbmMin = -200, cachedDbmMax = 0;
    /**
     * Holds 201 entries, where index i stands for -200 + i dBm, so index 0 is -200 dBm and index
     * 200 is 0 dBm.
     */
    private static final Power[] CACHED_DBM_POWERS = new Power[cachedDbmMax - cachedDbmMin + 1];
    
    static {
        for (int i = 0; i < CACHED_DBM_POWERS.length; i++) {
            // Uses the private constructor so that the stored dBm is the exact integer, not one
            // recomputed from watts.
            CACHED_DBM_POWERS[i] = new Power(dBmToWatts(cachedDbmMin + i), cachedDbmMin+i);
        }
    }

    /**
     * Both branches parse with the output patterns, whose suffix is a space and the unit; text
     * ending in neither unit throws ParseException at offset 0.
     */
    public static Power parse(String s) throws ParseException {
        if (s.endsWith(DBM_SYMBOL)) {
            return dBm(DBM_FORMAT.parse(s).doubleValue());
        } else if (s.endsWith(WATT_SYMBOL)) {
            return watts(WATTS_FORMAT.parse(s).doubleValue());
        } else {
            throw new ParseException(s, 0);
        }
    }

    public static Power dBm(double value) {
        // Only whole values are looked up: -87 dBm maps to index 113 and returns the shared
        // instance, while -87.5 or -250 dBm build a new Power.
        if (value == Math.floor(value)) {
            int index = indexForCachedDbm((int) value);
            if (0 <= index && index < CACHED_DBM_POWERS.length) {
                return CACHED_DBM_POWERS[index];
            }
        }
        return new Power(dBmToWatts(value), value);
    }

    private static int indexForCachedDbm(int dbmValue) {
        // The subtraction yields a double; cast it back to an array index.
        return (int) (dbmValue - CACHED_DBM_POWERS[0].dBmValue());
    }

    /**
     * -30 dBm gives 10^(-30/10) = 0.001, the level in milliwatts, which the MILLI prefix then
     * scales.
     */
    public static double dBmToWatts(double value) {
        return Prefix.MILLI.multiply(Math.pow(10, value / 10)); // dBm is always with respect to milliwatts      
    }

    public static double wattsToDBm(double watts) {        
        return 10 * Math.log10(Prefix.MILLI.divide(watts)); // dBm is always with respect to milliwatts
    }

    /**
     * Compact form of spectrum powers: one unsigned byte in half-dB steps from -134 dBm, the raw
     * sample scale of the spectrum analyzers (MetageekSpectrumAnalyzerManager keeps their bytes as
     * they come), so -134 dBm is 0 and -6.5 dBm is 255.
     */
    private static final double COMPACT_OFFSET_DBM = -134.0, COMPACT_STEP_DB = 0.5;

    public static byte convertDbmToCompact(double dbm) {
        // Example: -60.25 dBm gives 73.75 / 0.5 = 147.5, which rounds to 148 and decodes back as
        // -60.0 dBm; inputs below -134 or above -6.5 clamp to 0 or 255.
        long steps = Math.round((dbm - COMPACT_OFFSET_DBM) / COMPACT_STEP_DB);
        // The byte cast stores 128..255 as negative values, and convertCompactToDbmDouble undoes
        // that by masking with 0xFF.
        return (byte) Math.max(0, Math.min(255, steps));
    }

    public static double convertCompactToDbmDouble(byte compact) {
        return COMPACT_OFFSET_DBM + (compact & 0xFF) * COMPACT_STEP_DB;
    }

    public static Power compact(byte compact) {
        return dBm(convertCompactToDbmDouble(compact));
    }

    public static Power watts(double value) {
        return new Power(value);
    }

    public static Power milliWatts(double value) {
        return new Power(Prefix.MILLI.multiply(value));
    }

    public Power(double watts) {
        this(watts, wattsToDBm(watts));
    }
    
    private Power(double watts, double dBmValue) {
        super(watts, WATT_SYMBOL);
        this.dBmValue = dBmValue;
    }

    @Override
    public Power newOfSameType(double value) {
        return watts(value);
    }
    
    public double toMilliWatts() {
        return Prefix.MILLI.divide(getValue());
    }

    public double dBmValue() {
        return dBmValue;
    }
    
	/**
	 * Maps the dBm value linearly between two dBm bounds and clamps it to [0,1], so -70 dBm
	 * between -90 and -50 gives 0.5.
	 */
	public double toRatio(double minPower, double maxPower) {
		double ratio = (dBmValue() - minPower) / (maxPower - minPower);
		if (ratio < 0) {
			return 0;
		}
		if (ratio > 1) {
		    return 1;
		}
        return ratio;
	}
	
	public Power minus(Decibel db) {
		return dBm(this.dBmValue() - db.toDecibelValue());
	}

    public String toDbmString() {
        // Rounds half up to a whole number with no unit, so -50.5 becomes "-50".
        return Long.toString(Math.round(dBmValue()));
    }

    @Override
    public String toString() {
        return DBM_FORMAT.format(dBmValue());
    }

    public String toMilliWattString() {
        return String.format("%1.0f mW", toMilliWatts());
    }

    public String toMilliWattStringOneDecimalAccuracy() {
        return String.format("%1.1f mW", toMilliWatts());
    }

    public String toDbmFormat() {
        return dbmFormat().format(dBmValue());
    }
    
    private static NumberFormat wattFormat() {
        // Prints one to three fraction digits, so 0.12345 prints as "0.123 W".
        return new DecimalFormat("0.0" + "##" + " " + WATT_SYMBOL);
    }

    private static NumberFormat dbmFormat() {
        return new DecimalFormat("0.0" + " " + DBM_SYMBOL);
    }


    private final double dBmValue;
}
