package com.sellenia.x;

import com.sellenia.math.CompactHistogram;

import java.util.function.Supplier;

/**
 * The value of one quantity in a slot: the quantity (a(), also get()), the values' average and
 * histogram and standard deviation, the weight of all readings and of the readings with a value, and the probability that
 * the quantity is not heard.
 */
public interface SlotQuantityValue<T> extends Supplier<T> {

	T a();

	double getAverage();

	CompactHistogram getHistogram();

	double getTotalWeight();

	double getValueWeight();

	double getNAProb();

	double getStandardDeviation();
}
