/*
 * Forwards each update notification to the model, which picks its first option again and notifies
 * its own listeners.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;

class AxisSelectionListener implements UpdateListener {

	final AlignmentAxisModel model;

	AxisSelectionListener(AlignmentAxisModel alignmentAxisModel) {
		this.model = alignmentAxisModel;
	}

	@Override
	public void stateUpdated() {
		model.refreshSelectedOption();
	}
}
