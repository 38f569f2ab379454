/*
 * Wraps the automatic channel configuration flag in UserSettings and adds change notification.
 * Reads go straight to UserSettings. Listeners are told only when a write happens and UserSettings
 * reports it as applied.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.preferences.UserSettings;

public class AutomaticChannelConfigurationSelection {

    private final UserSettings userSettings;
    private final UpdateSupport updateSupport = new UpdateSupport();

    public AutomaticChannelConfigurationSelection(UserSettings userSettings) {
        this.userSettings = userSettings;
    }

    /**
     * @param automaticChannelConfiguration enabled / disabled
     */
    public void setAutomaticChannelConfigurationEnabled(final boolean automaticChannelConfiguration) {
        // Returning early on an unchanged value skips the write, so setting the current value
        // neither touches UserSettings nor fires the listeners.
        if (isAutomaticChannelConfigurationEnabled() == automaticChannelConfiguration) {
            return; // nothing changed
        }
        if(userSettings.setAutomaticChannelConfiguration(automaticChannelConfiguration)) {
            updateSupport.stateUpdated();
        }
    }

    public boolean isAutomaticChannelConfigurationEnabled() {
        return userSettings.isAutomaticChannelConfiguration();
    }

    public void addListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    public void removeListener(UpdateListener listener) {
        updateSupport.removeUpdateListener(listener);
    }

}
