/*
 * Holds one dual-mode cache, fixed at construction, and turns each update notification it receives
 * into a refresh of that cache.
 */
package com.sellenia.engine;

import com.sellenia.positioning.analysis.PositioningAccuracyAnalysisCache;
import com.sellenia.positioning.analysis.PositioningAccuracyAnalysisCacheListener;
import com.sellenia.positioning.analysis.imp.DualModePositioningAccuracyAnalysisCache;

/**
 * Refreshes a dual-mode cache whenever an observed cache is updated.
 */
public class CacheUpdateListener implements
        PositioningAccuracyAnalysisCacheListener {
    final DualModePositioningAccuracyAnalysisCache cache;

    public CacheUpdateListener(DualModePositioningAccuracyAnalysisCache cache2) {
        this.cache = cache2;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sellenia.positioning.analysis.PositioningAccuracyAnalysisCacheListener#cacheUpdated(com.sellenia.positioning.analysis.PositioningAccuracyAnalysisCache)
     */
    @Override
    public void cacheUpdated(PositioningAccuracyAnalysisCache cache2) {
        // The notifying cache is not inspected; any notification triggers a full refresh,
        // whichever cache sent it.
        cache.refresh();
    }

}
