package com.sellenia.positioning.model;

import com.sellenia.modelservice.MapPoint;

/**
 * A point of a map (a slot of the model) with the id the model gives it.
 */
public interface IdentifiableMapPoint {

    int getID();

    MapPoint getMapPoint();
}
