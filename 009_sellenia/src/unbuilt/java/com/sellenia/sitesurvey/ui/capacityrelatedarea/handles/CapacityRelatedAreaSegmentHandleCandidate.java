/*
 * Represents one edge of a capacity-related area as a line-segment hit target. It maps the edge's
 * two ends through a given transform for hit testing. It counts the edge as on a map exactly when
 * its area is on that map. When chosen, it creates point handles for every corner of the area, not
 * only the edge's two ends. Equality and hashing use both the segment and the area.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.handles;

import static com.sellenia.commons.iterator.Elements.of;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.AreaSegment;
import com.sellenia.survey.model.map.Map;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CapacityRelatedAreaSegmentHandleCandidate extends LineSegmentHandleCandidate {

    private final AreaSegment areaSegment;
    private final CapacityRelatedArea area;
    private final CapacityRelatedAreaService capacityRelatedAreaService;

    public CapacityRelatedAreaSegmentHandleCandidate(AreaSegment areaSegment, CapacityRelatedArea area, CapacityRelatedAreaService capacityRelatedAreaService) {
        this.areaSegment = areaSegment;
        this.area = area;
        this.capacityRelatedAreaService = capacityRelatedAreaService;
    }

    @Override
    public LineSegment toLineSegment(ScaleTransform pixelToPointTransform) {
        return new LineSegment(
                pixelToPointTransform.transform(areaSegment.getP1().getPoint()),
                pixelToPointTransform.transform(areaSegment.getP2().getPoint()));
    }

    @Override
    public boolean hasBothEndsOnMap(Map map) {
        return area.getMap().equals(map);
    }

    @Override
    public boolean hasOneEndOnMap(Map map) {
        return area.getMap().equals(map);
    }

    @Override
    public Iterator<Handle> createHandles() {
        // A HashSet, so equal point handles are collapsed and the order is not defined; it covers
        // all corners of the area, not only P1 and P2.
        Set<Handle> handles = new HashSet<>();
        for (AreaPoint areaPoint : of(area.getArea().areaPointIterator())) {
            handles.add(new CapacityRelatedAreaPointHandle(area, areaPoint, capacityRelatedAreaService));
        }

        return handles.iterator();
    }

    @Override
    public int hashCode() {
        // Combines segment then area with factor 31; for example, segment hash 2 and area hash 3
        // give (31*1+2)*31+3 = 1026.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((areaSegment == null) ? 0 : areaSegment.hashCode());
        result = prime * result + ((area == null) ? 0 : area.hashCode());

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Requires the exact class, so a subclass instance never equals this one.
        if (getClass() != obj.getClass()) {
            return false;
        }

        CapacityRelatedAreaSegmentHandleCandidate other = (CapacityRelatedAreaSegmentHandleCandidate) obj;
        if (areaSegment == null) {
            if (other.areaSegment != null) {
                return false;
            }

        } else if (!areaSegment.equals(other.areaSegment)) {
            return false;
        }

        if (area == null) {
            if (other.area != null)
                return false;
        } else if (!area.equals(other.area))
            return false;

        return true;
    }
}
