/*
 * Persists the two firmware-update choices: whether to check at startup, kept in user settings,
 * and which single version to skip, kept in system flags as its version-number string.
 */
package com.sellenia.ui.updatecheck;

import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.version.Version;

public class SidekickFirmwareUpdateCheckSelection
{
    private final UserSettings userSettings;
    private final SystemFlags systemFlags;

    public SidekickFirmwareUpdateCheckSelection(
        UserSettings userSettings, SystemFlags systemFlags)
    {
        this.userSettings = userSettings;
        this.systemFlags = systemFlags;
    }

    public void setUpdateCheckEnabled(boolean value)
    {
        userSettings.setCheckForFirmwareUpdates(value);
    }

    public boolean isUpdateCheckEnabled()
    {
        return userSettings.isCheckForFirmwareUpdates();
    }

    public boolean shouldSkip(Version version)
    {
        // Versions are compared as exact version-number strings, and only one skipped version is
        // stored at a time, so setting a new one replaces the old.
        String skippedVersion = systemFlags.getSkipEssVersion();
        return(version.getVersionNumber().equals(skippedVersion));
    }

    public void setSkipVersion(Version skippedVersion)
    {
        systemFlags.setSkipEssVersion(skippedVersion.getVersionNumber());
    }
}
