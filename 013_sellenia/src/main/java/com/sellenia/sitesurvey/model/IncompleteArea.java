package com.sellenia.sitesurvey.model;

import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;

import java.util.List;

/**
 * An area drawn point by point on a map; it is completed (closed) when the user finishes drawing it.
 */
public interface IncompleteArea {

    Area getArea();

    boolean isCompleted();

    /** The corner points in drawing order. */
    default List<AreaPoint> getPoints() {
        return getArea().getPoints();
    }
}
