package com.sellenia.ui.tool;

import com.sellenia.geometry2d.Point2D;

/**
 * Converts a point from one coordinate system to another, for example from the map view to the
 * map.
 */
public interface PointConverter {

    Point2D convert(Point2D point);
}
