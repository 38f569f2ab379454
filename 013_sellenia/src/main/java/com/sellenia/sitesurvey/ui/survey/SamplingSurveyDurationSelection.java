/*
 * Holds the sampling survey duration in milliseconds. Its starting value comes from the user
 * settings' minimum stop-and-wait time, or is 5000 when there are no settings. Each real change is
 * written back to the settings and then announced to the update listeners.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.preferences.UserSettings;

public class SamplingSurveyDurationSelection {
    
    public final static int DEFAULT = 5000;
    private final UserSettings userSettings;
    private final UpdateSupport updateSupport;
    private int durationMillis;
    
    public SamplingSurveyDurationSelection() {
        // Without user settings the duration starts at DEFAULT, and later changes are kept only in
        // memory.
        this(null);
    }

    public SamplingSurveyDurationSelection(UserSettings userSettings) {
        updateSupport = new UpdateSupport();
        this.userSettings = userSettings;
        durationMillis = this.userSettings == null 
                ? DEFAULT 
                : userSettings.getMinStopAndWaitTime();
    }

    public void setSamplingSurveyDuration(int durationMillis) {
        // Setting the current value again writes nothing and notifies no one.
        if (getSamplingSurveyDuration() != durationMillis) {
            this.durationMillis = durationMillis;
            if (userSettings != null) {
                userSettings.setMinStopAndWaitTime(durationMillis);   
            }
            // Listeners are notified only after the settings hold the new value.
            updateSupport.stateUpdated();
        }
    }

    public int getSamplingSurveyDuration() {
        return durationMillis;
    }

    public void addListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }

    public void removeListener(UpdateListener updateListener) {
        updateSupport.removeUpdateListener(updateListener);
    }

}
