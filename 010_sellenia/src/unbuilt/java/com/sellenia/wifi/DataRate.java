/*
 * An immutable data rate in megabits per second. Ordering, equality and hashing all use the single
 * double value. A fixed list holds twelve standard rates from 1 to 54, and toString prints the
 * value with one decimal place followed by the unit text from Messages.
 */
package com.sellenia.wifi;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DataRate implements Comparable<DataRate> {

    public static final String MEGABITS_PER_SECOND = Messages.getString("DataRate.unit");
    /**
     * The unit text becomes part of the DecimalFormat pattern. For example, 5.5 prints as "5.5"
     * plus the unit, and 54 as "54.0" plus the unit.
     */
    private static final DecimalFormat STRING_FORMAT = new DecimalFormat(String.format("0.0 %s", MEGABITS_PER_SECOND));

    private final double megaBitsPerSecond;

    public DataRate(double megaBitsPerSecond) {
        this.megaBitsPerSecond = megaBitsPerSecond;
    }

    public double toMegabitsPerSecond() {
        return megaBitsPerSecond;
    }

    public int compareTo(DataRate o) {
        return Double.compare(megaBitsPerSecond, o.megaBitsPerSecond);
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(megaBitsPerSecond);
        // Folds the double's 64 bits into an int the same way Double.hashCode does.
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!obj.getClass().equals(this.getClass()))
            return false;
        DataRate that = (DataRate) obj;
        return that.megaBitsPerSecond == this.megaBitsPerSecond;
    }

    @Override
    public String toString() {
        return STRING_FORMAT.format(megaBitsPerSecond);
    }

    public static DataRate megaBitsPerSecond(double value) {
        return new DataRate(value);
    }

    /**
     * The rates are listed in ascending order. Arrays.asList gives a fixed-size list backed by
     * this array.
     */
    private static final List<DataRate> allDataRates = Arrays.asList(
            megaBitsPerSecond(1.0),
            megaBitsPerSecond(2),
            megaBitsPerSecond(5.5),
            megaBitsPerSecond(6),
            megaBitsPerSecond(9),
            megaBitsPerSecond(11),
            megaBitsPerSecond(12),
            megaBitsPerSecond(18),
            megaBitsPerSecond(24),
            megaBitsPerSecond(36),
            megaBitsPerSecond(48),
            megaBitsPerSecond(54));

    public static List<DataRate> getAllDataRates() {
        return Collections.unmodifiableList(allDataRates);
    }

    /**
     * Returns a new, changeable list holding the twelve rates as plain doubles, in the same order.
     */
    public static List<Double> getABGDataRates() {
        List<Double> result = new ArrayList<Double>();
        for (DataRate each : getAllDataRates())
            result.add(each.megaBitsPerSecond);
        return result;
    }

    public boolean greaterThan(DataRate other) {
        return this.compareTo(other) > 0;
    }

    public boolean lessThan(DataRate other) {
        return this.compareTo(other) < 0;
    }

	public boolean isKnown() {
		return true;
	}

	public boolean greaterThanOrEqual(DataRate other) {
		// Combines the compareTo result with an exact == test on the two values.
		return this.greaterThan(other) || this.megaBitsPerSecond == other.megaBitsPerSecond;
	}
	
	public boolean lessThanOrEqual(DataRate other) {
		return this.lessThan(other) || this.megaBitsPerSecond == other.megaBitsPerSecond;
	}
	
}
