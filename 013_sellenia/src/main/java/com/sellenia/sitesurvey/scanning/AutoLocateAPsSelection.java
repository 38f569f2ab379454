/*
 * Exposes the automatic AP placement setting stored in UserSettings and notifies registered
 * UpdateListeners when a write changes it.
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
     * @param autoLocateAps enabled / disabled
     */
    public void setAutoLocationOfAPsEnabled(final boolean autoLocateAps) {
        // There is no pre-check here: the boolean returned by UserSettings alone decides whether
        // listeners are told of the change.
        if(userSettings.setAutoPlaceAps(autoLocateAps)) {
            updateSupport.stateUpdated();
        }

    }

    public boolean isAutoLocationOfAPsEnabled() {
        return userSettings.isAutoPlaceAps();
    }
    
    public void addListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }
    
    public void removeListener(UpdateListener listener) {
        updateSupport.removeUpdateListener(listener);
    }

}
