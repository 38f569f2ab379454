/*
 * Contract for creating a LocationContext and locating a MapPoint within it.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.MapPoint;

public interface PointEstimateProvider {
	public abstract LocationContext createEstimate();
	public abstract ZoneConnection locate(MapPoint point, LocationContext estimate);
}
