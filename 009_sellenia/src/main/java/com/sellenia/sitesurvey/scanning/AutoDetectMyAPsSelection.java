/*
 * Holds the auto-detect-my-APs flag in user settings and lets listeners hear of changes. Reads go
 * straight to the settings. A write notifies listeners only when the settings setter returns true,
 * so a listener should read the current value back through the getter.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.preferences.UserSettings;

public class AutoDetectMyAPsSelection {

    private final UserSettings userSettings;
    private final UpdateSupport updateSupport = new UpdateSupport();

    public AutoDetectMyAPsSelection(UserSettings userSettings) {
        this.userSettings = userSettings;
    }

    public void setAutoDetectMyAPsEnabled(boolean autoDetectMyAPsEnabled) {
        if (userSettings.setAutoDetectMyAps(autoDetectMyAPsEnabled)) {
            updateSupport.stateUpdated();
        }
    }

    public boolean isAutoDetectMyAPsEnabled() {
        return userSettings.isAutoDetectMyAps();
    }

    public void addListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }

    public void removeListener(UpdateListener updateListener) {
        updateSupport.removeUpdateListener(updateListener);
    }
}
