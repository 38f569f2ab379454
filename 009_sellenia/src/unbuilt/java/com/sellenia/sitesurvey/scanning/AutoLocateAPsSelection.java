/*
 * Holds the auto-locate-APs flag in user settings and notifies listeners when it changes.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.preferences.UserSettings;

public class AutoLocateAPsSelection {

    private final UserSettings userSettings;
    private final UpdateSupport updateSupport = new UpdateSupport();

    public AutoLocateAPsSelection(UserSettings userSettings) {
        this.userSettings = userSettings;
    }

    /**
     * Returns true, after notifying listeners, only when the requested value differs from the
     * stored one and the settings setter returns true. Requesting the current value returns false
     * without touching settings.
     */
    public boolean setAutoLocationOfAPsEnabled(boolean autoLocationOfAPsEnabled) {
        if(isAutoLocationOfAPsEnabled() != autoLocationOfAPsEnabled) {
            if(userSettings.setAutoPlaceAps(autoLocationOfAPsEnabled)) {
                updateSupport.stateUpdated();
                return true;
            }
        }
        return false;
    }

    public boolean isAutoLocationOfAPsEnabled() {
        return userSettings.isAutoPlaceAps();
    }

    public void addListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }

    public void removeListener(UpdateListener updateListener) {
        updateSupport.removeUpdateListener(updateListener);
    }
}
