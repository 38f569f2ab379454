/*
 * Stores one on/off choice for survey map scrolling under a single key in the given Preferences
 * node; with nothing stored, scrolling counts as enabled.
 */
package com.sellenia.sitesurvey.ui.project;

import java.util.prefs.Preferences;

public class SurveyMapScrollingSelection {

    private static final String PREFERENCES_KEY = "survey_map_scrolling";
    private final Preferences preferences;

    public SurveyMapScrollingSelection(Preferences preferences) {
        this.preferences = preferences;
    }

    public boolean isScrollingEnabled() {
        return preferences.getBoolean(PREFERENCES_KEY, true);
    }

    public void setScrollingEnabled(boolean enabled) {
        preferences.putBoolean(PREFERENCES_KEY, enabled);
    }
}
