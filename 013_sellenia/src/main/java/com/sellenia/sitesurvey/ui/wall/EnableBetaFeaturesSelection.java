/*
 * Holds a beta-features flag that starts from the stored user setting and notifies update
 * listeners when enable changes that setting.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.preferences.UserSettings;

public class EnableBetaFeaturesSelection {

	private UpdateSupport listenerSupport = new UpdateSupport();
	/**
	 * The false default is replaced in the constructor by the stored setting.
	 */
	private boolean enableBetaFeatures = false;
	private final UserSettings userSettings;

	public EnableBetaFeaturesSelection(UserSettings userSettings) {
		this.userSettings = userSettings;
		this.enableBetaFeatures = userSettings.isEnableBetaFeatures();
	}

	/**
	 * The field is set before the settings call, so isEnableBetaFeatures returns the argument even
	 * when no notification is sent.
	 */
	public void enable(boolean enableBetaFeatures) {
		this.enableBetaFeatures = enableBetaFeatures;
		// Listeners are notified only when the user settings report a change
		if (userSettings != null && userSettings.setEnableBetaFeatures(enableBetaFeatures)) {
			listenerSupport.stateUpdated();
		}
	}
	
	public boolean isEnableBetaFeatures() {
		return enableBetaFeatures;
	}

	public void addUpdateListener(UpdateListener listener) {
		listenerSupport.addUpdateListener(listener);
	}

}
