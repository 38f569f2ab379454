/*
 * Supplies a motion measurement builder together with the quantity IDs under which distance,
 * heading, speed and acceleration are identified.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.MotionMeasurementBuilder;
import com.sellenia.positioning.quantity.QuantityID;

public interface MotionQuantityProvider {
	public MotionMeasurementBuilder getMotionMeasurementBuilder();
	
	public QuantityID getDistanceQuantityId();

	public QuantityID getHeadingQuantityId();

	public QuantityID getSpeedQuantityId();
	
	public QuantityID getAccelerationQuantityId();
}
