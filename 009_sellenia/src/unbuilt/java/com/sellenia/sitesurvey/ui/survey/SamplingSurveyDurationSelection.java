/*
 * Keeps one sampling duration in milliseconds and notifies listeners whenever a setter call
 * changes it. The starting value is the user settings' minimum stop-and-wait time, or 5000 when
 * there are no settings.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.preferences.UserSettings;

/**
 * Global sampling survey measurement duration, stored to the user settings
 * when they are given.
 */
public class SamplingSurveyDurationSelection {

    /**
     * Used only when no user settings are supplied.
     */
    public final static int DEFAULT = 5000;
    private final UserSettings userSettings; // optional
    private final UpdateSupport updateSupport = new UpdateSupport();
    private int durationMillis;

    public SamplingSurveyDurationSelection() {
        this(null);
    }

    public SamplingSurveyDurationSelection(UserSettings userSettings) {
        this.userSettings = userSettings;
        this.durationMillis = userSettings == null ? DEFAULT : userSettings
                .getMinStopAndWaitTime();
    }

    /**
     * Returns true, writes to the settings and notifies listeners only when the value differs.
     * Setting the same value returns false and notifies nobody. No range check is done, so zero or
     * negative values are accepted.
     */
    public boolean setSamplingSurveyDuration(int durationMillis) {
        if (getSamplingSurveyDuration() != durationMillis) {
            this.durationMillis = durationMillis;
            if (userSettings != null) {
                userSettings.setMinStopAndWaitTime(durationMillis);
            }
            updateSupport.stateUpdated();
            return true;
        }
        return false;
    }

    public int getSamplingSurveyDuration() {
        return durationMillis;
    }

    public void addListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    public void removeListener(UpdateListener listener) {
        updateSupport.removeUpdateListener(listener);
    }
}
