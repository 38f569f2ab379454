/*
 * Wraps one edge of a capacity-related area as a generic Segment, pairing the edge with its owning
 * area so hit-testing code can tell which area a nearby edge belongs to. All geometry is delegated
 * to the wrapped AreaSegment.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.ui.area.Segment;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.AreaSegment;

public class CapacityRelatedAreaSegment implements Segment<CapacityRelatedArea> {

    private final CapacityRelatedArea area;
    private final AreaSegment areaSegment;

    public CapacityRelatedAreaSegment(CapacityRelatedArea area, AreaSegment areaSegment) {
        this.area = area;
        this.areaSegment = areaSegment;
    }

    @Override
    public boolean isWithInDistance(Point<Double> position, double maxDistance) {
        if (asLineSegment().project(position).distance(position) < maxDistance) {
            return true;
        }
        return false;
    }

    @Override
    public CapacityRelatedArea getIt() {
        return area;
    }

    @Override
    public AreaPoint getFirstPoint() {
        return areaSegment.getP1();
    }

    @Override
    public LineSegment asLineSegment() {
        return areaSegment.toLineSegment();
    }

    public AreaSegment getAreaSegment() {
        return areaSegment;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((area == null) ? 0 : area.hashCode());
        result = prime * result + ((areaSegment == null) ? 0 : areaSegment.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CapacityRelatedAreaSegment other = (CapacityRelatedAreaSegment) obj;
        if (area == null) {
            if (other.area != null)
                return false;
        } else if (!area.equals(other.area))
            return false;
        if (areaSegment == null) {
            if (other.areaSegment != null)
                return false;
        } else if (!areaSegment.equals(other.areaSegment))
            return false;
        return true;
    }


}
