/*
 * Interface reporting a confidence value and whether the source is enabled.
 */
package com.sellenia.tracking;

public interface ConfidenceSource {
	double	getConfidence();
	boolean	isEnabled();
}
