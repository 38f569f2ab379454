/*
 * Exposes the scroll-map-while-surveying preference and notifies listeners when it is changed
 * here. The value lives only in the user settings, so every read goes to them.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.preferences.UserSettings;

public class SurveyMapScrollingSelection {
    private final UpdateSupport updateSupport = new UpdateSupport();
    private final UserSettings userSettings;

    public SurveyMapScrollingSelection(UserSettings userSettings) {
        this.userSettings = userSettings;
    }

    public boolean isScrollingEnabled() {
        return userSettings.isScrollMapWhileSurveying();
    }

    public boolean setScrollingEnabled(boolean enabled) {
        // Writes and notifies only on a real change. For example, with scrolling already on,
        // setScrollingEnabled(true) returns false and fires nothing.
        if (isScrollingEnabled() != enabled) {
            userSettings.setScrollMapWhileSurveying(enabled);
            updateSupport.stateUpdated();
            return true;
        } else {
            return false;
        }
    }

    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    public void removeUpdateListener(UpdateListener listener) {
        updateSupport.removeUpdateListener(listener);
    }
}
