/*
 * Holds the beta-features switch backed by user settings and notifies listeners when a change is
 * stored. The constructor turns beta features on once per settings store, and enable writes
 * changes through to the settings.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.preferences.UserSettings;

public class EnableBetaFeaturesSelection {

    private final UserSettings userSettings;
    private UpdateSupport listenerSupport = new UpdateSupport();
    private boolean enableBetaFeatures;

    public EnableBetaFeaturesSelection(UserSettings userSettings) {
        this.userSettings = userSettings;
        // If the settings have not recorded the one-time flag, beta features are forced on and the
        // flag is recorded. Later constructions then keep whatever the user chose.
        if (!userSettings.isForceEnableBetaFeaturesOnce()) {
            userSettings.setForceEnableBetaFeaturesOnce(true);
            userSettings.setEnableBetaFeatures(true);
        }
        this.enableBetaFeatures = userSettings.isEnableBetaFeatures();
    }

    /**
     * The local value is always updated. Settings are written only when the stored value differs,
     * and listeners fire and true is returned only if that write reports success. An unchanged
     * value or an unsuccessful write returns false, while the getter still reports the requested
     * value.
     */
    public boolean enable(boolean enable) {
        this.enableBetaFeatures = enable;
        if (userSettings.isEnableBetaFeatures() != enable) {
            if (userSettings.setEnableBetaFeatures(enable)) {
                listenerSupport.stateUpdated();
                return true;
            }
        }
        return false;
    }

    public boolean isEnableBetaFeatures() {
        return enableBetaFeatures;
    }

    public void addUpdateListener(UpdateListener listener) {
        listenerSupport.addUpdateListener(listener);
    }

}
