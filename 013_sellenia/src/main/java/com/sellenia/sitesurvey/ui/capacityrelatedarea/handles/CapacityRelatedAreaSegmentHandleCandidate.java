/*
 * Candidate for a handle on one edge of a capacity related area. It supplies the edge as a scaled
 * line segment and reports whether it lies on a given map. When chosen, it creates non-movable
 * handles on the edge's two end points.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.handles;

import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.survey.model.map.AreaSegment;
import com.sellenia.survey.model.map.Map;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CapacityRelatedAreaSegmentHandleCandidate extends LineSegmentHandleCandidate {

    private final AreaSegment areaSegment;
    private final CapacityRelatedArea area;
    private final CapacityRelatedAreaService capacityRelatedAreaService;

    public CapacityRelatedAreaSegmentHandleCandidate(
            AreaSegment areaSegment,
            CapacityRelatedArea area,
            CapacityRelatedAreaService capacityRelatedAreaService) {
        this.areaSegment = areaSegment;
        this.area = area;
        this.capacityRelatedAreaService = capacityRelatedAreaService;
    }

    /**
     * Transforms each end point separately through scaleTransform, P1 first and then P2. The
     * AreaSegment itself is left unchanged.
     */
    @Override
    public LineSegment toLineSegment(ScaleTransform scaleTransform) {
        return new LineSegment(
                scaleTransform.transform(areaSegment.getP1().getPoint()),
                scaleTransform.transform(areaSegment.getP2().getPoint()));
    }

    /**
     * The check looks only at the area's map, so the answer is whether that map equals the given
     * one.
     */
    @Override
    public boolean hasBothEndsOnMap(Map map) {
        return area.getMap().equals(map);
    }

    /**
     * Gives the same result as hasBothEndsOnMap, since this check also looks only at the area's
     * map.
     */
    @Override
    public boolean hasOneEndOnMap(Map map) {
        return area.getMap().equals(map);
    }

    /**
     * Creates exactly two handles, for P1 and then P2, sized to match.
     */
    @Override
    public Iterator<Handle> createHandles() {
        List<Handle> result = new ArrayList<Handle>(2);
        result.add(new CapacityRelatedAreaPointHandle(area, this.areaSegment.getP1(), false, capacityRelatedAreaService));
        result.add(new CapacityRelatedAreaPointHandle(area, this.areaSegment.getP2(), false, capacityRelatedAreaService));
        return result.iterator();
    }

    /**
     * Equality and hashing use both the segment and the area, so the same segment object under a
     * different area counts as a different candidate.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((areaSegment == null) ? 0 : areaSegment.hashCode());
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
        CapacityRelatedAreaSegmentHandleCandidate other = (CapacityRelatedAreaSegmentHandleCandidate) obj;
        if (areaSegment == null) {
            if (other.areaSegment != null)
                return false;
        } else if (!areaSegment.equals(other.areaSegment))
            return false;
        if (area == null) {
            if (other.area != null)
                return false;
        } else if (!area.equals(other.area))
            return false;
        return true;
    }
}
