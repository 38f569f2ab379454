package com.sellenia.tracking;

import com.sellenia.modelservice.MapPoint;

/**
 * Looks up positions and contexts for a MapPoint.
 */
public interface ContextLocator {

    /**
     * Returns the position found for this point.
     * 
     * @param point This is the position that is to be used in the lookup.
     * @param suggestion This is a hint that the locator can use.
     * @return The position found for this location.
     */
    public RailPosition locate(MapPoint point, LocationContext suggestion);
    
    /**
     * @return The current context.
     */
    public LocationContext getContext();

}
