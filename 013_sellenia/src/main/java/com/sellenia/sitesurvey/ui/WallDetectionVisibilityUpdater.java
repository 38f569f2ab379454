/*
 * Shows or hides the wall detection menu item and its separator based on the user's beta features
 * setting. The two are refreshed together on every state update.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.commons.event.UpdateListener;

import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

class WallDetectionVisibilityUpdater implements UpdateListener {

    final SeparatorMenuItem wallDetectionSeparator;
    final MenuItem detectWallsMenuItem;
    final SiteSurveyUI siteSurveyUI;

    WallDetectionVisibilityUpdater(SiteSurveyUI siteSurveyUI,
                                   SeparatorMenuItem wallDetectionSeparator,
                                   MenuItem detectWallsMenuItem) {
        this.siteSurveyUI = siteSurveyUI;
        this.wallDetectionSeparator = wallDetectionSeparator;
        this.detectWallsMenuItem = detectWallsMenuItem;
    }

    @Override
    public void stateUpdated() {
        // Both items follow the same setting, so the separator is never shown without the menu
        // item.
        wallDetectionSeparator.setVisible(siteSurveyUI.siteSurveyApplication.getUserSettings().isEnableBetaFeatures());
        // The setting is read again here instead of reusing the first read, and the two reads are
        // not taken atomically.
        detectWallsMenuItem.setVisible(siteSurveyUI.siteSurveyApplication.getUserSettings().isEnableBetaFeatures());
    }

}
