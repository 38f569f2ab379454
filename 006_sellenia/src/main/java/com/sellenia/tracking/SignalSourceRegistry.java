/*
 * Supplies a signal strength measurement builder, the set of physical signal sources, and lookups
 * that convert between quantity IDs and numeric physical signal source IDs.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.PhysicalSignalSourceSet;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.SignalStrengthMeasurementBuilder;

public interface SignalSourceRegistry {
	public SignalStrengthMeasurementBuilder getSignalStrengthBuilder();
	
	public QuantityID getQuantityByPhysicalSignalSourceId(long signalSourceId);

	public long getPhysicalSignalSourceId(QuantityID quantityId);

	public QuantityID getQuantityId(long id);
	
	public PhysicalSignalSourceSet getPhysicalSignalSourceSet();
}
