/*
 * Turns a hit on one cable segment into point handles for the whole cable, so selecting any
 * segment exposes every joint of its cable for editing. Equality extends the parent's with the
 * segment.
 */
package com.sellenia.sitesurvey.ui.cabletool;

import com.sellenia.accesspoint.CableService;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.segmenttool.SegmentToolSegmentHandleCandidate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CableSegmentHandleCandidate extends SegmentToolSegmentHandleCandidate {

    private final CableService cableService;
    private final CableSegment cableSegment;
    private final HandleSystem handleSystem;

    public CableSegmentHandleCandidate(CableService cableService, CableSegment cableSegment, HandleSystem handleSystem) {
        super(cableService, cableSegment);
        this.cableService = cableService;
        this.cableSegment = cableSegment;
        this.handleSystem = handleSystem;
    }

    @Override
    public Iterator<Handle> createHandles() {
        // Walks every segment of the cable that owns this segment, not just this segment.
        Iterator<CableSegment> iterator = this.cableSegment.getCable().segments().iterator();
        // A set, so a point shared by two segments gets one handle: a chain of three segments
        // sharing its joints yields four handles, not six.
        Set<SegmentPoint> points = new HashSet<>();
        List<Handle> handles = new ArrayList<>();
        while (iterator.hasNext()) {
            CableSegment segment = iterator.next();
            points.add(segment.getP1());
            points.add(segment.getP2());
        }
        // Handle order follows the set's iteration, not the order of points along the cable.
        for (SegmentPoint point : points) {
            handles.add(new CablePointHandle(this.cableService, point, this.handleSystem));
        }
        return handles.iterator();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Only the segment is added; the service and handle system fields are not part of this
        // class's equality.
        result = prime * result + ((cableSegment == null) ? 0 : cableSegment.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CableSegmentHandleCandidate other = (CableSegmentHandleCandidate) obj;
        if (cableSegment == null) {
            if (other.cableSegment != null) {
                return false;
            }
        } else if (!cableSegment.equals(other.cableSegment)) {
            return false;
        }
        return true;
    }
}
