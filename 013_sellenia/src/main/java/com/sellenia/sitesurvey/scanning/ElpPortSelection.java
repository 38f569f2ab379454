/*
 * Exposes the ELP port stored in UserSettings and tells registered listeners when setting it
 * reports a change.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.preferences.UserSettings;

public class ElpPortSelection {

    private final UserSettings userSettings;
    private final UpdateSupport updateSupport = new UpdateSupport();

    public ElpPortSelection(UserSettings userSettings) {
        this.userSettings = userSettings;
    }

    public void setElpPort(int elpPort) {
        // Listeners are notified only when UserSettings.setElpPort returns true; a false result
        // notifies no one.
        if (userSettings.setElpPort(elpPort)) {
            updateSupport.stateUpdated();
        }
    }

    public int getElpPort() {
        return userSettings.getElpPort();
    }

    public void addListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }

    public void removeListener(UpdateListener updateListener) {
        updateSupport.removeUpdateListener(updateListener);
    }

}
