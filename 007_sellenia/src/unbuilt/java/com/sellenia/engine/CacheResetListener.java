package com.sellenia.engine;

import com.sellenia.positioning.analysis.imp.DefaultPositioningAccuracyAnalysisCache;

/**
 * This class listen for map ready and reset the cache
 */
public class CacheResetListener implements MapCallback {
	final DefaultPositioningAccuracyAnalysisCache cache;

	public CacheResetListener(DefaultPositioningAccuracyAnalysisCache cache) {
		this.cache = cache;
	}

	/**
	 * Resets the whole cache on every call, whichever controller reports the map ready.
	 */
	public void onMapReady(AccuracyAnalysisController controller) {
		cache.reset();
	}
}
