/*
 * Declares a per-index acceptance check and one overall score.
 */
package com.sellenia.tracking;

public interface Evaluator {

	public boolean isAccepted(int index);
	public double getScore();
}
