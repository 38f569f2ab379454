/*
 * Forwards every accuracy analysis cache update to a positioning error cache by calling its
 * refresh method; the cache passed in is not read.
 */
package com.sellenia.engine;

import com.sellenia.positioning.analysis.PositioningAccuracyAnalysisCache;
import com.sellenia.positioning.analysis.PositioningAccuracyAnalysisCacheListener;

class AccuracyCacheListener implements PositioningAccuracyAnalysisCacheListener {

  final PositioningErrorCache target;

  AccuracyCacheListener(PositioningErrorCache target) {
    this.target = target;
  }

  public void cacheUpdated(PositioningAccuracyAnalysisCache cache) {
    target.refresh();
  }
}
