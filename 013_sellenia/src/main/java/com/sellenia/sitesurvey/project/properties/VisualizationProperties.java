package com.sellenia.sitesurvey.project.properties;

import java.util.Properties;

/**
 * The display settings of a project (heatmap type, extrapolation, tooltips ...), stored as string key/value pairs
 * with the project.
 */
public class VisualizationProperties extends Properties {

    private static final long serialVersionUID = 1L;

    public VisualizationProperties() {
    }

    /** A copy holding the same keys and values. */
    public VisualizationProperties(VisualizationProperties other) {
        putAll(other);
    }

    /** The value of the key, or the default when the key is not set. */
    public String get(String key, String defaultValue) {
        return getProperty(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public void putBoolean(String key, boolean value) {
        setProperty(key, Boolean.toString(value));
    }
}
