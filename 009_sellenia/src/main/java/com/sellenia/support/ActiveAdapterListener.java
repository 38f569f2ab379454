/*
 * Callback that MacOsAssociationMonitor fires at the start of each poll cycle.
 */
package com.sellenia.support;

public interface ActiveAdapterListener {

	public void activeSurveyAdapterChanged();

}
