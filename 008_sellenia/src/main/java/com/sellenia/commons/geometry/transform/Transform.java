package com.sellenia.commons.geometry.transform;

import com.sellenia.commons.geometry.Point;

/**
 * Maps points of one coordinate system to another.
 */
public interface Transform {

    Point<Double> transform(Point<Double> point);
}
