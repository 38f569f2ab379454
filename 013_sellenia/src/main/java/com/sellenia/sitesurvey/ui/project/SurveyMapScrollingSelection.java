/*
 * Exposes the "scroll map while surveying" user setting to the UI and notifies registered
 * listeners each time it is set. The value lives only in UserSettings; this class keeps no copy.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.preferences.UserSettings;

/**
 * UI state of the map scrolling while surveying setting.
 */
public class SurveyMapScrollingSelection {

    private final UserSettings userSettings;
    private final UpdateSupport updateSupport =
            new UpdateSupport();

    public SurveyMapScrollingSelection(final UserSettings userSettings) {
        this.userSettings = userSettings;
    }

    public boolean isScrollingEnabled() {
        return userSettings.isScroolMapWhileSurveying();
    }

    public void setScrollingEnabled(final boolean enabled) {
        userSettings.setScroolMapWhileSurveying(enabled);
        // Listeners are told after the setting is written, on every call, even when the value did
        // not change.
        updateSupport.stateUpdated();
    }

    public void addUpdateListener(final UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    public void removeUpdateListener(final UpdateListener listener) {
        updateSupport.removeUpdateListener(listener);
    }
}
