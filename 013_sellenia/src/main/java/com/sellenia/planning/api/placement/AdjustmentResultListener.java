package com.sellenia.planning.api.placement;

import com.sellenia.modelservice.MapPoint;

import java.util.Map;

/**
 * Receives the intermediate results of an access point placement adjustment: after each step, the
 * new location of each adjusted target.
 */
public interface AdjustmentResultListener<AdjustmentTarget> {

    void intermediateResult(int step, Map<AdjustmentTarget, MapPoint> locations);
}
