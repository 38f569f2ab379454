/*
 * Wraps one edge of a coverage area's polygon so area-editing code can test whether a point lies
 * near it and reach the owning coverage area and the edge's first vertex. The line segment is
 * requested from the area segment on every call, not stored.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.ui.area.Segment;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.AreaSegment;

public class CoverageAreaSegment implements Segment<CoverageArea> {

    private final CoverageArea coverageArea;
    private final AreaSegment areaSegment;

    public CoverageAreaSegment(CoverageArea coverageArea, AreaSegment areaSegment) {
        this.coverageArea = coverageArea;
        this.areaSegment = areaSegment;
    }

    public boolean isWithInDistance(Point<Double> point, double distance) {
        Point<Double> nearestPoint = asLineSegment().project(point);
        // The distance is measured to the point's projection onto the segment, and the comparison
        // is strict: a point exactly at the given distance is not within it.
        if (nearestPoint.distance(point) < distance) {
            return true;
        }
        return false;
    }

    public CoverageArea getIt() {
        return coverageArea;
    }

    public AreaPoint getFirstPoint() {
        return areaSegment.getP1();
    }

    public LineSegment asLineSegment() {
        return areaSegment.toLineSegment();
    }
}
