package com.sellenia.x;

/**
 * How the values of a quantity in a slot are kept: c as a normal distribution (average and
 * deviation), d as a histogram.
 */
public enum ValueStorageType {
	c,
	d
}
