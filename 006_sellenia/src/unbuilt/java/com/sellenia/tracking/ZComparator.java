/*
 * Negating Double.compare puts higher z first. Arguments that are not ScoredPoint make the casts
 * throw ClassCastException.
 */
package com.sellenia.tracking;

import java.util.Comparator;

/**
 * sorts ScoredPoint objects by descending z value
 */
class ZComparator implements Comparator {
	final RadioFitter owner;
	
	ZComparator(final RadioFitter owner) {
		this.owner = owner;
	}
	
	public int compare(Object aa, Object ab) {
		ScoredPoint ta = (ScoredPoint) aa;
		ScoredPoint tb = (ScoredPoint) ab;

		return -Double.compare(ta.getZ(), tb.getZ());
	}
}
