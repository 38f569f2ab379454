/*
 * Active-quantities listener that holds a reference to its DistanceVisualization owner.
 */
package com.sellenia.engine;

import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.visualization.administration.AbstractActiveQuantitiesListener;

class ActiveQuantitiesForwarder extends AbstractActiveQuantitiesListener {
	final DistanceVisualization owner;

	ActiveQuantitiesForwarder(DistanceVisualization owner) {
		this.owner = owner;
	}

	@Override
	public void activeQuantitiesUpdated(QuantityIDSet activeQuantities) {
	}
}
