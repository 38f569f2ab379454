/*
 * Reads and writes the start-with-empty-visualization flag through the shared UserSettings,
 * passing both directions straight through, so the value is held there and not in this object.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.sitesurvey.preferences.UserSettings;

public class StartWithEmptyVisualizationSelection {

    private final UserSettings userSettings;

    public StartWithEmptyVisualizationSelection(UserSettings userSettings) {
        this.userSettings = userSettings;
    }

    public void setStartWithEmptyVisualizationEnabled(boolean startWithEmptyVisualization) {
        userSettings.setStartWithEmptyVisualization(startWithEmptyVisualization);
    }

    public boolean isStartWithEmptyVisualizationEnabled() {
        return userSettings.isStartWithEmptyVisualization();
    }
}
