/*
 * Candidate for treating a whole capacity related area as one polygon. It answers whether a
 * position falls inside the area and, when chosen, creates a handle for each of the area's points.
 * Those handles are created non-movable, and equality depends on the area alone.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.handles;

import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PolygonHandleCandidate;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CapacityRelatedAreaPolygonHandleCandidate extends PolygonHandleCandidate {

    private final CapacityRelatedArea area;
    private final CapacityRelatedAreaService capacityRelatedAreaService;

    public CapacityRelatedAreaPolygonHandleCandidate(
            CapacityRelatedArea area,
            CapacityRelatedAreaService capacityRelatedAreaService) {
        this.area = area;
        this.capacityRelatedAreaService = capacityRelatedAreaService;
    }

    /**
     * Creates one handle per point, in iterator order, on each call. An area with no points yields
     * an empty iterator.
     */
    @Override
    public Iterator<Handle> createHandles() {
        List<Handle> result = new ArrayList<>();
        for (AreaPoint point : Elements.of(area.getArea().areaPointIterator())) {
            result.add(new CapacityRelatedAreaPointHandle(area,
                    point,
                    false,
                    capacityRelatedAreaService));
        }
        return result.iterator();
    }

    @Override
    public Area getAreaOfEntity() {
        return area.getArea();
    }

    /**
     * Read by the policy to compare the sizes of matching areas when it picks the smallest one.
     */
    public CapacityRelatedArea getCapacityRelatedArea() {
        return area;
    }

    /**
     * Containment is decided entirely by the area's own geometry, with nothing added here.
     */
    @Override
    public boolean includes(Position position) {
        return area.getArea().contains(position);
    }

    /**
     * Only the area counts, so two candidates for the same area are equal and hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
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
        CapacityRelatedAreaPolygonHandleCandidate other = (CapacityRelatedAreaPolygonHandleCandidate) obj;
        if (area == null) {
            if (other.area != null)
                return false;
        } else if (!area.equals(other.area))
            return false;
        return true;
    }
}
