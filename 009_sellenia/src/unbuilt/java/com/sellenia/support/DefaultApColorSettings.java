/*
 * Keeps the user's default access point color as a hex string in UserSettings and notifies
 * listeners when it changes.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.preferences.UserSettings;

public class DefaultApColorSettings {
    private final UserSettings userSettings;
    private UpdateSupport updateSupport = new UpdateSupport();

    public DefaultApColorSettings(UserSettings userSettings) {
        this.userSettings = userSettings;
    }

    public boolean setDefaultApColor(String hex) {
        // Writes and notifies only when the value differs, returning true in that case; the
        // comparison is exact string equality, so "#FF0000" and "#ff0000" count as different.
        if ( !getDefaultApColor().equals(hex) ) {
            userSettings.setDefaultApColorHex(hex);
            updateSupport.stateUpdated();
            return true;
        }
        return false;
    }

    public String getDefaultApColor() {
        return userSettings.getDefaultApColor();
    }

    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }
}
