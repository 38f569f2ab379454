package com.sellenia.positioning.model;

import com.sellenia.geometry2d.Point2D;
import com.sellenia.modelservice.MapPoint;

/**
 * A point of a map (a slot of the model) with the id the model gives it.
 */
public interface IdentifiableMapPoint {

    int getID();

    MapPoint getMapPoint();

    default Point2D getPoint2D() {
        return getMapPoint().getPoint2D();
    }
}
