/*
 * Implements ApplicationPreferences with no storage: each accessor returns the shared
 * NullPreferencesEntry.INSTANCE, so callers get an entry object instead of null.
 */
package com.sellenia.sitesurvey.preferences;

public class NullApplicationPreferences
implements ApplicationPreferences {
    /**
     * A shared singleton; the class holds no state, so one instance serves every caller.
     */
    public static final NullApplicationPreferences INSTANCE = new NullApplicationPreferences();

    @Override
    public PreferencesEntry getRecentFiles() {
        return NullPreferencesEntry.INSTANCE;
    }

    @Override
    public PreferencesEntry getPrototypeAccessPoint() {
        return NullPreferencesEntry.INSTANCE;
    }

    @Override
    public PreferencesEntry getAccessPointType() {
        return NullPreferencesEntry.INSTANCE;
    }

    @Override
    public PreferencesEntry getAntennaType() {
        return NullPreferencesEntry.INSTANCE;
    }

    @Override
    public PreferencesEntry getVisualizationOptions() {
        return NullPreferencesEntry.INSTANCE;
    }
}
