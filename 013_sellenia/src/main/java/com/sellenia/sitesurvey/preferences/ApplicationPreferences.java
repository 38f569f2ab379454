package com.sellenia.sitesurvey.preferences;

/**
 *
 * abstraction of the features that are stored in different files
 *
 */
public interface ApplicationPreferences {

    /**
     * Each getter returns one entry, and each entry is backed by its own file.
     */
    PreferencesEntry getRecentFiles();

    PreferencesEntry getPrototypeAccessPoint();

    PreferencesEntry getAccessPointType();

    PreferencesEntry getAntennaType();

    PreferencesEntry getVisualizationOptions();

}
