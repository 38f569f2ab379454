/*
 * Pairs an open space with one of its area points, so that a corner can be moved and placed as a
 * Position on the open space's map.
 */
package com.sellenia.sitesurvey.model.rails.openspace;

import com.sellenia.commons.geometry.Point;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

import java.util.Objects;

/**
 * A corner of an open space.
 */
public class OpenSpacePoint {

    private final OpenSpace openSpace;
    private final AreaPoint areaPoint;

    public OpenSpacePoint(OpenSpace openSpace, AreaPoint areaPoint) {
        this.openSpace = openSpace;
        this.areaPoint = areaPoint;
    }

    public OpenSpace getOpenSpace() {
        return openSpace;
    }

    public AreaPoint getAreaPoint() {
        return areaPoint;
    }

    /**
     * Writes into the AreaPoint object given to the constructor, so every holder of that object
     * sees the move.
     */
    public void setPoint(Point<Double> point) {
        areaPoint.setPoint(point);
    }

    public Position getPosition() {
        // The Position is built on the open space's map from the current point on each call.
        return openSpace.getMap().createPosition(areaPoint.getPoint());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OpenSpacePoint)) {
            return false;
        }
        OpenSpacePoint that = (OpenSpacePoint) obj;
        // The area point is compared by identity, not equals, so two corners at the same
        // coordinates stay distinct; hashCode uses identityHashCode to agree with this.
        return that.openSpace.equals(openSpace) && that.areaPoint == areaPoint;
    }

    @Override
    public int hashCode() {
        return Objects.hash(openSpace, System.identityHashCode(areaPoint));
    }
}
