/*
 * A segment that can be tested for nearness to a point and converted to a LineSegment, with a
 * first AreaPoint and an associated T.
 */
package com.sellenia.sitesurvey.ui.area;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.survey.model.map.AreaPoint;

public interface Segment<T> {

    boolean isWithInDistance(Point<Double> point, double distance);

    LineSegment asLineSegment();

    T getIt();

    AreaPoint getFirstPoint();
}
