package com.sellenia.sitesurvey.heatmap;

/**
 * Tells the visualization updater whether the positioning system may be initialized in fast mode,
 * and takes note once it has been initialized.
 */
public interface PositioningSystemInitializationAdvisor {

    boolean fastInitializationModeAllowed();

    void markPositioningSystemAsInitialized();
}
