/*
 * Presents one edge of an open space to the generic area editor. It passes distance checks and the
 * line-segment form straight to the wrapped segment. It also reports the open space the edge
 * belongs to.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpaceSegment;
import com.sellenia.sitesurvey.ui.area.Segment;
import com.sellenia.survey.model.map.AreaPoint;

public class OpenSpaceAreaSegment implements Segment<OpenSpace> {

    private final OpenSpaceSegment segment;

    public OpenSpaceAreaSegment(OpenSpaceSegment segment) {
        this.segment = segment;
    }


    public boolean isWithInDistance(Point<Double> point, double allowedWallTolerance) {
        return this.segment.isWithInDistance(point, allowedWallTolerance);
    }

    public LineSegment asLineSegment() {
        return this.segment.asLineSegment();
    }

    /**
     * The first point is the segment's P1, turned into its underlying area point so the editor can
     * move the stored point.
     */
    public AreaPoint getFirstPoint() {
        return this.segment.getP1().getAreaPoint();
    }

    public OpenSpace getIt() {
        return this.segment.getOpenSpace();
    }
}
