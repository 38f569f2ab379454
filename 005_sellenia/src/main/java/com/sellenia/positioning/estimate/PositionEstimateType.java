/*
 * Kinds of position estimate; MapPointHypothesis.getType returns the ordinal, so the order
 * matters.
 */
package com.sellenia.positioning.estimate;

public enum PositionEstimateType {
	
	UNSPECIFIED_ESTIMATE,
	
	XY_ESTIMATE, 
	
	ZONE_ESTIMATE, 
	
	XY_IN_ZONE_ESTIMATE,
	
	MAP_XY_ESTIMATE,
	
	ADAPTIVE_ESTIMATE,
	
	RANDOM_ESTIMATE
	
}
