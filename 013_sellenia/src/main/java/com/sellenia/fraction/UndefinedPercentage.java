package com.sellenia.fraction;

/**
 * The percentage of something that could not be worked out.
 */
public class UndefinedPercentage extends Percentage {

	public static final UndefinedPercentage INSTANCE = new UndefinedPercentage();

	private UndefinedPercentage() {
		super(Double.NaN);
	}
}
