/*
 * Setters for a center, noise distribution, radius, height, width and angle, plus queries for the
 * radius and the distance to a point.
 */
package com.sellenia.tracking;

import com.sellenia.geometry.Point;

public interface LocationModel {

    void setCenter(Point center);

    void setDistribution(NoiseModel distribution);

    void setRadius(double radius);

    void setHeight(double height);

    void setWidth(double width);

    void setAngle(double angle);

    double getRadius();

    double distanceTo(Point point);

}
