/*
 * Enumerates FORWARD and BACKWARD; copyValues hands out a fresh clone of values().
 */
package com.sellenia.tracking;

public enum Direction {
	FORWARD, BACKWARD;
	
	static public Direction[] copyValues() {
		return values().clone();
	}
}
