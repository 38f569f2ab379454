/*
 * Thin controller that sends the two View-settings commands to the shared display settings: saving
 * the current settings as the global settings, or resetting the global settings.
 */
package com.sellenia.sitesurvey.ui.view;

import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;

public class ViewSettingsController {

    private final CurrentDisplaySettings currentDisplaySettings;

    public ViewSettingsController(CurrentDisplaySettings currentDisplaySettings) {
        this.currentDisplaySettings = currentDisplaySettings;
    }

    public void saveCurrentSettings() {
        currentDisplaySettings.saveGlobalSettings();
    }

    public void resetViewSettings() {
        currentDisplaySettings.resetGlobalSettings();
    }
}
