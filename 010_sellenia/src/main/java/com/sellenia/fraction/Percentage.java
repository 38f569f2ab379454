/*
 * Holds a share as a plain fraction, so 12.5 % is stored as 0.125. Factories build it from a
 * percent number or from formatted text, and the other methods turn it back into percents, apply
 * it to amounts, order it and print it. Ordering and hashing both go through the stored fraction.
 */
package com.sellenia.fraction;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

public class Percentage implements Comparable<Percentage> {
	private final double value;

	/**
	 * A NaN input returns the shared UndefinedPercentage instance instead of a new object;
	 * otherwise 25 becomes the fraction 0.25.
	 */
	public static Percentage fromPercents(double percents) {
		if (Double.isNaN(percents))
			return UndefinedPercentage.INSTANCE;
		return new Percentage(percents / 100.0);
	}

	public static Percentage parse(String string) throws ParseException {
		// The % in the pattern makes parsing divide by 100, so "12.5%" yields 0.125; text that
		// does not start with a number throws ParseException.
		DecimalFormat format = new DecimalFormat("0.0%");
		return new Percentage(format.parse(string).doubleValue());
	}

	public Percentage(double value) {
		this.value = value;
	}

	public double toPercentageDouble() {
		return value * 100.0;
	}

	public int toPercentageInteger() {
		// Rounds half up, so a value of 0.125 gives 12.5, which becomes 13.
		return (int) Math.round(toPercentageDouble());
	}

	public double getValue() {
		return value;
	}

	/** This share of the amount: 10 % of 50 is 5. */
	public double of(double amount) {
		return value * amount;
	}

	/** The rest of the amount after this share: with 10 %, 45 of 50. */
	public double complementOf(double amount) {
		return (1.0 - value) * amount;
	}

	public boolean smallerThan(Percentage percentage) {
		return compareTo(percentage) < 0;
	}
	
	public int compareTo(Percentage o) {
		// Double.compare puts NaN above every other value and -0.0 below 0.0.
		return Double.compare(value, o.value);
	}

	public int hashCode() {
		return new Double(value).hashCode();
	}
	
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		// Requires the exact same runtime class, so a subclass instance never equals a base
		// instance holding the same fraction.
		if (!obj.getClass().equals(getClass()))
			return false;
		final Percentage that = (Percentage) obj;
		return that.value == this.value;
	}

	/** The share as a plain number independent of the locale: 12.5 % is "0.125". */
	public String toSerializableString() {
		return Double.toString(value);
	}

	public String toString() {
		// The text depends on the default locale, unlike toSerializableString.
		return getNumberFormat().format(value);
	}

	private static NumberFormat getNumberFormat() {
		return NumberFormat.getPercentInstance();
	}
}
