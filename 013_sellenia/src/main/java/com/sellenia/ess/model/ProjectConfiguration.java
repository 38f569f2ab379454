/*
 * Holds the names of enabled grouping logics as plain strings and a list of DisplayOption objects.
 * It extends Base, and both lists start null.
 */
package com.sellenia.ess.model;

import java.util.List;

/**
 * Project file model (JSON component of an .esx project): ProjectConfiguration.
 */
public class ProjectConfiguration extends Base {
    /**
     * Plain strings, so any value is accepted and nothing checks names against a fixed set.
     */
    private List<String> enabledGroupingLogics;
    private List<DisplayOption> displayOptions;

    public List<String> getEnabledGroupingLogics() {
        return enabledGroupingLogics;
    }

    public void setEnabledGroupingLogics(List<String> enabledGroupingLogics) {
        this.enabledGroupingLogics = enabledGroupingLogics;
    }

    public List<DisplayOption> getDisplayOptions() {
        return displayOptions;
    }

    public void setDisplayOptions(List<DisplayOption> displayOptions) {
        this.displayOptions = displayOptions;
    }
}
