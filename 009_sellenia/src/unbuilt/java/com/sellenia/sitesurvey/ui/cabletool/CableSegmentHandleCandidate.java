/*
 * Supplies editing handles for a whole cable when one of its segments becomes a handle candidate.
 * createHandles walks every segment of that segment's cable, and equality extends the parent's by
 * the cable segment the candidate was built for.
 */
package com.sellenia.sitesurvey.ui.cabletool;

import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.segmenttool.SegmentToolSegmentHandleCandidate;
import com.sellenia.support.CableNetworkEditor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CableSegmentHandleCandidate extends SegmentToolSegmentHandleCandidate {

    private final CableNetworkEditor cableService;
    private final CableSegment cableSegment;
    private final HandleSystem handleSystem;

    public CableSegmentHandleCandidate(CableNetworkEditor cableService, CableSegment cableSegment, HandleSystem handleSystem) {
        super(cableService, cableSegment);
        this.cableService = cableService;
        this.cableSegment = cableSegment;
        this.handleSystem = handleSystem;
    }

    @Override
    public Iterator<Handle> createHandles() {
        List<Handle> handles = new ArrayList<>();
        // The endpoints of every segment of the cable are pooled into a set, so a point shared by
        // two adjacent segments yields one handle as long as the points compare equal; handles
        // come out in the set's iteration order, not in order along the cable.
        Iterator<CableSegment> segmentIterator = cableSegment.getCable().segments().iterator();
        Set<SegmentPoint> connectedPoints = new HashSet<>();

        while (segmentIterator.hasNext()) {
            CableSegment segment = segmentIterator.next();
            connectedPoints.add(segment.getP1());
            connectedPoints.add(segment.getP2());
        }
        for (SegmentPoint connectedPoint : connectedPoints) {
            handles.add(new CablePointHandle(cableService, connectedPoint, handleSystem));
        }

        return handles.iterator();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Folds the cable segment into the parent hash with the usual factor of 31, using 0 for a
        // null segment, so candidates that are equal keep equal hashes.
        result = prime * result + ((this.cableSegment == null) ? 0 : this.cableSegment.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!super.equals(obj)) {
            return false;
        } else if (this.getClass() != obj.getClass()) {
            return false;
        }
        CableSegmentHandleCandidate other = (CableSegmentHandleCandidate) obj;
        if (this.cableSegment == null) {
            return other.cableSegment == null;
        }
        return this.cableSegment.equals(other.cableSegment);
    }

}
