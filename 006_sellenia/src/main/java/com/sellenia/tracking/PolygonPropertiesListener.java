/*
 * Passes edge property updates to the propagator's markChanged, after a debug log line through
 * SetupOwner.logger.
 */
package com.sellenia.tracking;

import com.sellenia.plane.EdgePropertiesListener;

class PolygonPropertiesListener implements EdgePropertiesListener {
	final PolygonPropagator propagator;

	PolygonPropertiesListener(PolygonPropagator propagator) {
		this.propagator = propagator;
	}
	
	public void edgePropertiesUpdated(Object edge) {
        if (SetupOwner.logger.isDebugEnabled()) {
        	SetupOwner.logger.debug("PolygonPropagator.edge properties updated: " + edge);
        }

		propagator.markChanged(edge);
	}
}
