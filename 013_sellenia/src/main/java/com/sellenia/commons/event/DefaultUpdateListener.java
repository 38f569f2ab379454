/*
 * Update listener that only records whether any update has arrived, in a flag that nothing here
 * resets.
 */
package com.sellenia.commons.event;

public class DefaultUpdateListener implements UpdateListener {

	private boolean stateUpdated;

	@Override
	public void stateUpdated() {
		stateUpdated = true;
	}

	public boolean isStateUpdated() {
		return stateUpdated;
	}

}
