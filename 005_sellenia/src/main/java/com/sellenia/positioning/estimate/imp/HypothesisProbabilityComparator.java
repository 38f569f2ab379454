/*
 * Comparator that sorts PositionHypothesis objects so that higher probability comes first.
 */
package com.sellenia.positioning.estimate.imp;

import com.sellenia.positioning.estimate.PositionHypothesis;

import java.util.Comparator;

public class HypothesisProbabilityComparator implements Comparator {

	// Orders hypotheses by descending probability
	public int compare(final Object obj1, final Object obj2) {
		final PositionHypothesis hypo1 = (PositionHypothesis)obj1;
		final PositionHypothesis hypo2 = (PositionHypothesis)obj2;
		// Negating Double.compare reverses the order: for probabilities 0.8 and 0.3 the result is
		// negative, so 0.8 sorts first. Any other argument type throws ClassCastException.
		return -Double.compare(hypo1.getProbability(), hypo2
			.getProbability());
			
	}
}
