/*
 * Commons Collections closure that, when applied to each listener of a collection, casts the
 * element to PositioningAccuracyAnalysisCacheListener and tells it the stored cache was updated;
 * an element of any other type makes execute throw ClassCastException.
 */
package com.sellenia.engine;

import com.sellenia.positioning.analysis.PositioningAccuracyAnalysisCacheListener;
import com.sellenia.positioning.analysis.imp.AbstractPositioningAccuracyAnalysisCache;

import org.apache.commons.collections.Closure;

public class CacheUpdateClosure implements Closure {

    final AbstractPositioningAccuracyAnalysisCache cache;

    public CacheUpdateClosure(AbstractPositioningAccuracyAnalysisCache cache) {
        this.cache = cache;
    }

    public void execute(Object object) {
        PositioningAccuracyAnalysisCacheListener listener = (PositioningAccuracyAnalysisCacheListener)object;
        listener.cacheUpdated(cache);
    }
}
