/*
 * Exposes the user setting that decides whether the StartElp listener runs at startup, and
 * notifies registered listeners when it changes.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.preferences.UserSettings;

/**
 * Model the configured status of StartElp scanner inclusion
 *
 */
public class StartElpScannerSelection {

	private final UserSettings userSettings;
	private final UpdateSupport updateSupport = new UpdateSupport();

	public StartElpScannerSelection(final UserSettings userSettings) {
		this.userSettings = userSettings;
	}
	
	public void setStartElpScannerEnabled(final boolean enabled) {
		final boolean updated = userSettings.setStartElpListenerAtStartup(enabled);
		// Listeners fire only when the settings call reports a change, so setting the current
		// value again notifies no one.
		if (updated) {
			updateSupport.stateUpdated();
		}
	}
	
	public boolean isStartElpScannerEnabled() {
		return userSettings.isStartElpListenerAtStartup();
	}

	public void addListener(final UpdateListener updateListener) {
		updateSupport.addUpdateListener(updateListener);
	}

	public void removeListener(final UpdateListener updateListener) {
		updateSupport.removeUpdateListener(updateListener);
	}
}
