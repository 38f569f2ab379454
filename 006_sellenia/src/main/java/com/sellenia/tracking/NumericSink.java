package com.sellenia.tracking;

/**
 * used to take sparse calls and store them
 * into a set of data driven containers.
 * note: actual container types are specified
 * by the implementation
 */
public interface NumericSink {
	/**
	 * How a call is stored depends on the implementation.
	 */
	public void setInt(int aValue);
	public void setDouble(double aValue);
}
