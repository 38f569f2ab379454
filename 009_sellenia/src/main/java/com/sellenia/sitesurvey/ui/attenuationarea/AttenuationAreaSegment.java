/*
 * Wraps one edge of an attenuation area as a Segment. It gives access to the owning area, the
 * edge's first point, and the edge as a LineSegment for proximity tests.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.ui.area.Segment;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.AreaSegment;

public class AttenuationAreaSegment implements Segment<AttenuationArea> {

    private final AttenuationArea attenuationArea;
    private final AreaSegment areaSegment;


    public AttenuationAreaSegment(AttenuationArea attenuationArea,
                                  AreaSegment areaSegment) {
        this.attenuationArea = attenuationArea;
        this.areaSegment = areaSegment;
    }

    @Override
    public boolean isWithInDistance(Point<Double> q, double minDistance) {
        // Projects q onto the edge's line segment and measures the distance back to q. The test is
        // strict, so a point exactly minDistance away does not count as within.
        if (asLineSegment().project(q).distance(q) < minDistance) {
            return true;
        }
        return false;
    }

    @Override
    public AttenuationArea getIt() {
        return attenuationArea;
    }

    @Override
    public AreaPoint getFirstPoint() {
        return areaSegment.getP1();
    }

    @Override
    public LineSegment asLineSegment() {
        return areaSegment.toLineSegment();
    }
}
