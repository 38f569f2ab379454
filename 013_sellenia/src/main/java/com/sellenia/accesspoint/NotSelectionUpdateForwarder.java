/*
 * Listener set on a negated selection's inner selection; it relays each update to the negating
 * selection's own listeners.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;

class NotSelectionUpdateForwarder implements UpdateListener{
	final NotMeasurementSelection target;

	NotSelectionUpdateForwarder(NotMeasurementSelection target) {
		this.target = target;
	}
	@Override
	public void stateUpdated() {
		target.updateSupport.stateUpdated();
	}

}
