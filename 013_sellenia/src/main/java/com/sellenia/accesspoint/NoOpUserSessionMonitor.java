/*
 * Session tracker that ignores every activity and interaction call and reports no interaction for
 * any channel.
 */
package com.sellenia.accesspoint;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class NoOpUserSessionMonitor implements SessionTracker {

	/**
	 * Never set here, so it stays at its default false.
	 */
	private final BooleanProperty active = new SimpleBooleanProperty();
	
	@Override
	public void onUserActivity() {
	}
	
	@Override
	public void beginInteraction(String channel) {
	}
	
	@Override
	public void endInteraction(String channel) {
	}

	@Override
	public ReadOnlyBooleanProperty activeProperty() {		
		return active;
	}

	@Override
	public boolean hasInteraction(String channel) {
		return false;
	}

	@Override
	public void endSession() {
	}
}
