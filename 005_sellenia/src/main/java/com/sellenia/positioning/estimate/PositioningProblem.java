/*
 * Marker type returned by PositionEstimate.getProblem; it declares no methods of its own.
 */
package com.sellenia.positioning.estimate;

public interface PositioningProblem {
    
	// Intentionally empty
	
}
