package com.sellenia.planning.api.placement;

import com.sellenia.geometry2d.MultiPolygon2D;

/**
 * Holds state between ApPlacementAdjuster.addApPlacementRestriction calls and adjustPlacement.
 * Instances come from createWorkspace.
 */
public interface AdjustmentWorkspace<AdjustementTarget> {

	/** Clear the workspace. */
	void reset();

	/**
	 * Adds {@linkplain AdjustmentTarget a target's} restriction works as a
	 * border constraint.
	 * 
	 * @param target
	 *            the target
	 * @param workingAreaSizeByDevice
	 *            {@linkplain AdjustmentTarget} adjustment working area in
	 *            meters
	 */
	void addApPlacementRestriction(AdjustementTarget target,
			MultiPolygon2D workingAreaSizeByDevice, double precisionM);
}
