/*
 * Declares a yes/no test over two PointData nodes plus three integer parameters.
 */
package com.sellenia.tracking;

public abstract interface PairPredicate {
	public abstract boolean matchesPair(PointData lowerNode, PointData upperNode, int segmentLength,
			int distance, int rank);
}
