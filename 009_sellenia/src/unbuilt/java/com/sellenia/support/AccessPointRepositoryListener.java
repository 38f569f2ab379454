/*
 * Turns access point repository events into coverage controller updates. Single-element events,
 * while the controller is active, pass the access point to onApChanged and then notify a state
 * change. Bulk list events all go through the wiring's frequencyListener instead.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

class AccessPointRepositoryListener implements RepositoryListener<AccessPoint> {
	final CoverageUpdateWiring wiring;

	AccessPointRepositoryListener(CoverageUpdateWiring wiring) {
		this.wiring = wiring;
	}

	public void accessPointAdded(AccessPoint ap) {
		if( this.wiring.controller.isActive()) {
			this.wiring.controller.onApChanged(ap);
			this.wiring.controller.notifyStateChanged(false);
		}
	}

	/**
	 * Bulk events ignore the list contents. frequencyListener applies its own active and
	 * no-selected-radios check before it resets the drag state.
	 */
	public void elementsAdded(List<AccessPoint> elements) {
		this.wiring.frequencyListener.stateUpdated();
	}

	public void accessPointRemoved(AccessPoint ap) {
		if( this.wiring.controller.isActive()) {
			this.wiring.controller.onApChanged(ap);
			this.wiring.controller.notifyStateChanged(false);
		}
	}

	public void elementsRemoved(List<AccessPoint> elements) {
		this.wiring.frequencyListener.stateUpdated();
	}

	/**
	 * Unlike add and remove, an update is also skipped while the drag state holds selected radios.
	 */
	public void accessPointUpdated(AccessPoint ap, String property) {
		if( this.wiring.controller.isActive() &&
			!this.wiring.controller.getDragState().hasSelectedRadios()) {
			this.wiring.controller.onApChanged(ap);
			this.wiring.controller.notifyStateChanged(false);
		}
	}

	@Override
	public void elementsUpdated(List<AccessPoint> elements, String property) {
		this.wiring.frequencyListener.stateUpdated();
	}

	@Override
	public void elementUpdated(AccessPoint entity, String property) {
		this.accessPointUpdated((AccessPoint)entity, property);
	}

	@Override
	public void elementRemoved(AccessPoint entity) {
		this.accessPointRemoved((AccessPoint)entity);
		
	}

	@Override
	public void elementAdded(AccessPoint entity) {
		this.accessPointAdded((AccessPoint)entity);
	}
}
