package com.sellenia.tracking;

/**
 * Abstraction of a test to select certain pairs.
 *
 */
public interface PairAcceptanceTest {
	/**
	 * Returns true when the anchor pair, with this valence and distance, is selected.
	 */
	public boolean accept(Anchor a, Anchor b, int valence, double distance);
}
