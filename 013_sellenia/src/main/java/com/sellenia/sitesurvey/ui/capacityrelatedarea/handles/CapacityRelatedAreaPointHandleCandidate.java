/*
 * Candidate for a handle on one point of a capacity related area. It reports where the point sits
 * on its area's map and, when chosen, creates a movable point handle for the same area and point.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.handles;

import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

public class CapacityRelatedAreaPointHandleCandidate extends PointHandleCandidate {

    private final CapacityRelatedArea area;
    private final AreaPoint areaPoint;
    private final CapacityRelatedAreaService capacityRelatedAreaService;

    public CapacityRelatedAreaPointHandleCandidate(
            CapacityRelatedArea area,
            AreaPoint areaPoint,
            CapacityRelatedAreaService capacityRelatedAreaService) {
        this.area = area;
        this.areaPoint = areaPoint;
        this.capacityRelatedAreaService = capacityRelatedAreaService;
    }

    /**
     * Reads the point's current coordinates on each call, so the position follows moves made
     * through a handle.
     */
    @Override
    public Position getPosition() {
        return area.getArea().getMap().createPosition(areaPoint.getPoint());
    }

    /**
     * Passes true for isMovable, unlike the polygon and segment candidates, so among these classes
     * only handles made here report isMovable as true.
     */
    @Override
    public Handle createHandle() {
        return new CapacityRelatedAreaPointHandle(this.area, this.areaPoint, true, capacityRelatedAreaService);
    }

    /**
     * Uses the same fields and formula as the point handle, so a candidate and its handle get the
     * same hash. They are still not equal, because equals compares classes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((areaPoint == null) ? 0 : areaPoint.hashCode());
        result = prime * result + ((area == null) ? 0 : area.hashCode());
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
        CapacityRelatedAreaPointHandleCandidate other = (CapacityRelatedAreaPointHandleCandidate) obj;
        if (areaPoint == null) {
            if (other.areaPoint != null)
                return false;
        } else if (!areaPoint.equals(other.areaPoint))
            return false;
        if (area == null) {
            if (other.area != null)
                return false;
        } else if (!area.equals(other.area))
            return false;
        return true;
    }

}
