/*
 * Creates a new MeasurementPositionBuilder over the same SignalSourceRegistry on each call, and
 * reports that registry's reservedQuantity5 as the reserved quantity.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.PositionMeasurementBuilder;
import com.sellenia.positioning.quantity.QuantityID;

class MeasurementBuilderSource implements PositionSupport {

	MeasurementBuilderSource(SignalSourceRegistry sourceRegistry) {
		registry = sourceRegistry;
	}
	final SignalSourceRegistry registry;

	public PositionMeasurementBuilder createMeasurementBuilder() {
		return new MeasurementPositionBuilder(registry);
	}

	public QuantityID getReservedQuantity() {
		return registry.reservedQuantity5;
	}
}
