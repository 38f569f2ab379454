/*
 * Keeps the two update-check choices: whether to check at startup, held in UserSettings, and one
 * skipped version number, held in SystemFlags.
 */
package com.sellenia.ui.updatecheck;

import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.version.Version;

public class EssUpdateCheckSelection {
  private final UserSettings userSettings;
  private final SystemFlags systemFlags;

  public EssUpdateCheckSelection(UserSettings userSettings, SystemFlags systemFlags) {
    this.userSettings = userSettings;
    this.systemFlags = systemFlags;
  }

  public void setUpdateCheckEnabled(boolean value) {
    userSettings.setCheckForUpdatesAtStartup(value);
  }

  public boolean isUpdateCheckEnabled() {
    return userSettings.isCheckForUpdatesAtStartup();
  }

  /**
   * Exact string match of version numbers. Only one skipped version is stored, so setSkipVersion
   * replaces any earlier one, and a null stored value never matches.
   */
  public boolean shouldSkip(Version version) {
    String skipVersion = systemFlags.getSkipEssVersion();
    return version.getVersionNumber().equals(skipVersion);
  }

  public void setSkipVersion(Version version) {
    systemFlags.setSkipEssVersion(version.getVersionNumber());
  }

}
