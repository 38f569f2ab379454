/*
 * Wraps the start-with-empty-visualization user setting.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.sitesurvey.preferences.UserSettings;

public class StartWithEmptyVisualizationSelection {

    private final UserSettings userSettings;

    public StartWithEmptyVisualizationSelection(UserSettings userSettings) {
        this.userSettings = userSettings;
    }

    /**
     * Writes the setting only when the requested value differs from the stored one. True means a
     * write happened, and false means nothing changed.
     */
    public boolean setStartWithEmptyVisualizationEnabled(boolean value) {
        if (isStartWithEmptyVisualizationEnabled() != value) {
            userSettings.setStartWithEmptyVisualization(value);
            return true;
        }

        return false;
    }

    public boolean isStartWithEmptyVisualizationEnabled() {
        return userSettings.isStartWithEmptyVisualization();
    }
}
