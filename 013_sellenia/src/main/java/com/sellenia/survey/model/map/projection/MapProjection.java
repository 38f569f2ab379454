package com.sellenia.survey.model.map.projection;

import com.sellenia.commons.geometry.Point;
import com.sellenia.gps.GpsPoint;

/**
 * Projects GPS points onto a map (pixels) and back.
 */
public interface MapProjection {

    Point<Double> project(GpsPoint gpsPoint);

    GpsPoint project(Point<Double> mapPoint);
}
