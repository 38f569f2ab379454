package com.sellenia.tracking;

import com.sellenia.geometry.Point;

import java.util.LinkedList;

/**
 * extension to ordinary point: saves weights
 * and a position history
 */
class WeightedPoint extends Point {
	double [] weights;
	LinkedList history;

	/**
	 * Keeps the given weights array itself and starts with an empty history.
	 */
	WeightedPoint(Point in, double [] aw) {
		super(in);
		weights = aw;
		history = new LinkedList();
	}

}
