/*
 * Forwards edge notifications to a PolygonPropagator fixed at construction, logging each one at
 * debug level through SetupOwner.logger. Added and updated edges go to markChanged, a removed edge
 * goes to markUpdated, and removal of all edges goes to clearAll.
 */
package com.sellenia.tracking;

import com.sellenia.plane.EdgePolygonListener;

class PolygonEdgeListener implements EdgePolygonListener {
	final PolygonPropagator propagator;
	
	PolygonEdgeListener(PolygonPropagator propagator) {
		super();
		this.propagator = propagator;
	}
	
	public void edgeAdded(Object edge) {
        if (SetupOwner.logger.isDebugEnabled()) {
        	SetupOwner.logger.debug("PolygonPropagator.edgeAdded: " + edge);
        }
		
		propagator.markChanged(edge);
	}

	public void edgeUpdated(Object edge) {
        if (SetupOwner.logger.isDebugEnabled()) {
        	SetupOwner.logger.debug("PolygonPropagator.edgeUpdated: " + edge);
        }
        
		propagator.markChanged(edge);
	}

	public void edgeRemoved(Object edge) {
        if (SetupOwner.logger.isDebugEnabled()) {
        	SetupOwner.logger.debug("PolygonPropagator.edgeRemoved: " + edge);
        }
		
		propagator.markUpdated(edge);
	}

	public void allEdgesRemoved() {
        if (SetupOwner.logger.isDebugEnabled()) {
        	SetupOwner.logger.debug("PolygonPropagator.allEdgesRemoved");
        }
		propagator.clearAll();
	}
}
