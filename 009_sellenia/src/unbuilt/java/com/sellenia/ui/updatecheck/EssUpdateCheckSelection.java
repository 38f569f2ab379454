/*
 * Stores update-check choices: the check-at-startup setting in user settings, and a single skipped
 * version number in system flags.
 */
package com.sellenia.ui.updatecheck;

import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.version.Version;

public class EssUpdateCheckSelection {

    private final UserSettings userSettings;
    private final SystemFlags systemFlags;

    public EssUpdateCheckSelection(UserSettings settings, SystemFlags systemFlags) {
        this.userSettings = settings;
        this.systemFlags = systemFlags;
    }

    /**
     * @return true if value was changed
     */
    public boolean setUpdateCheckEnabled(boolean enabled) {
        // Writes only on an actual change, which is what the return value reports.
        if (isUpdateCheckEnabled() != enabled) {
            userSettings.setCheckForUpdatesAtStartup(enabled);
            return true;
        }
        return false;
    }

    public boolean isUpdateCheckEnabled() {
        return userSettings.isCheckForUpdatesAtStartup();
    }

    public boolean shouldSkip(Version version) {
        String skipVersion = systemFlags.getSkipEssVersion();
        // Compares version-number strings; a null stored skip version gives false.
        return version.getVersionNumber().equals(skipVersion);
    }

    public void setSkipVersion(Version version) {
        // Overwrites any earlier choice, so only the most recently skipped version is remembered.
        systemFlags.setSkipEssVersion(version.getVersionNumber());
    }
}
