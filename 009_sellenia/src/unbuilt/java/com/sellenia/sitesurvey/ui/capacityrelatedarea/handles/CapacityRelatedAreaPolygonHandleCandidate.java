/*
 * Offers a whole capacity-related area as a polygon target. Hit testing uses the area's
 * containment check. Choosing the candidate creates one point handle per corner, in the area's
 * point order. Equality and hashing depend only on the area, so two candidates for the same area
 * are equal.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.handles;

import static com.sellenia.commons.iterator.Elements.of;

import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PolygonHandleCandidate;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CapacityRelatedAreaPolygonHandleCandidate extends PolygonHandleCandidate {

    private final CapacityRelatedArea area;
    private final CapacityRelatedAreaService capacityRelatedAreaService;

    public CapacityRelatedAreaPolygonHandleCandidate(CapacityRelatedArea area, CapacityRelatedAreaService capacityRelatedAreaService) {
        this.area = area;
        this.capacityRelatedAreaService = capacityRelatedAreaService;
    }

    @Override
    public Iterator<Handle> createHandles() {
        // A list keeps the area's point order and makes one handle per point, so an area with 4
        // points yields 4 handles.
        List<Handle> handles = new ArrayList<Handle>();
        for(AreaPoint point: of(area.getArea().areaPointIterator())){
            handles.add(new CapacityRelatedAreaPointHandle(area, point, capacityRelatedAreaService));
        }
        return handles.iterator();
    }

    public CapacityRelatedArea getCapacityRelatedArea() {
        return area;
    }
    
    @Override
    public boolean includes(Position position) {
        // A position counts as inside exactly when the underlying area contains it.
        return area.getArea().contains(position);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With one field the hash is 31 plus the area's hash, or 31 when the area is null.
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
    
    @Override
    public Area getAreaOfEntity() {
        return area.getArea();
    }

}
