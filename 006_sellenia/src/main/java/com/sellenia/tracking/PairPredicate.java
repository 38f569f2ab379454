package com.sellenia.tracking;

public abstract interface PairPredicate {
	/**
	 * Tests a pair of points, given three extra integer arguments.
	 */
	public abstract boolean matchesPair(PointData paramPointData1, PointData paramPointData2, int paramInt1,
			int paramInt2, int paramInt3);
}
