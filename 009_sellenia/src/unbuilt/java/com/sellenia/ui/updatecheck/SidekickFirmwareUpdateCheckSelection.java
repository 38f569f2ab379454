/*
 * Stores the firmware update-check preferences: the startup-check toggle lives in user settings
 * and the skipped version number in system flags, and a version is matched against that stored
 * string.
 */
package com.sellenia.ui.updatecheck;

import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.version.Version;

public class SidekickFirmwareUpdateCheckSelection {

	private final UserSettings userSettings;
	private final SystemFlags systemFlags;

	public SidekickFirmwareUpdateCheckSelection(UserSettings userSettings, SystemFlags systemFlags) {
        this.userSettings = userSettings;
        this.systemFlags = systemFlags;
    }

	/**
	 * Writes the setting and returns true only when the value actually changes; passing the
	 * current value returns false and writes nothing.
	 */
	public boolean setUpdateCheckEnabled(boolean checkForUpdates) {
		if(isUpdateCheckEnabled() != checkForUpdates) {
			userSettings.setCheckForFirmwareUpdates(checkForUpdates);
			return true;
		}
		return false;
	}

	public boolean isUpdateCheckEnabled() {
		return userSettings.isCheckForFirmwareUpdates();
	}
	
	/**
	 * Matches only when the stored skip string equals this version's number.
	 */
	public boolean shouldSkip(Version version) {
		String skipVersion = systemFlags.getSkipEssVersion();
		return version.getVersionNumber().equals(skipVersion);
	}
	
	public void setSkipVersion(Version version) {
		systemFlags.setSkipEssVersion(version.getVersionNumber());
	}
}
