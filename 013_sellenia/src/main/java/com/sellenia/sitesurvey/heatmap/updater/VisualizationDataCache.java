package com.sellenia.sitesurvey.heatmap.updater;

/**
 * Holds data computed from the project for the heatmaps; it is computed again after
 * invalidateCachedData.
 */
public interface VisualizationDataCache {

    void invalidateCachedData();
}
