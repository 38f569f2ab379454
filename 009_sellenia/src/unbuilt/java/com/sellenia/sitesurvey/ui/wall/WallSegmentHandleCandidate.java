/*
 * Candidate for one wall segment that expands into three handles: one for each endpoint and a
 * segment handle linked to both. Every call to createHandles builds new handle objects. Equality
 * and hashing add the segment to the superclass result.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.segmenttool.SegmentToolSegmentHandleCandidate;
import com.sellenia.support.WallService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WallSegmentHandleCandidate extends SegmentToolSegmentHandleCandidate {
    private final WallService wallService;
    private final WallSegment wallSegment;

    public WallSegmentHandleCandidate(WallService wallService, WallSegment wallSegment) {
        // The superclass receives the service and segment too, but both are also kept here because
        // createHandles needs them.
        super(wallService, wallSegment);
        this.wallService = wallService;
        this.wallSegment = wallSegment;
    }

    @Override
    public Iterator<Handle> createHandles() {
        List<Handle> handles = new ArrayList<>();

        // Create wall point handles
        WallPointHandle p1Handle = new WallPointHandle(wallService, this.wallSegment.getP1());
        // New point handles are made on every call. Two walls sharing an endpoint therefore each
        // produce their own handle object for that point. Those objects are compared through
        // WallPointHandle.equals.
        WallPointHandle p2Handle = new WallPointHandle(wallService, this.wallSegment.getP2());

        // Create wall segment handle
        WallSegmentHandle wallSegmentHandle = new WallSegmentHandle(wallService, this.wallSegment, p1Handle, p2Handle);

        // Order is p1, p2, then the segment handle. The segment handle holds the very same two
        // point handle objects that are returned here.
        handles.add(p1Handle);
        handles.add(p2Handle);
        handles.add(wallSegmentHandle);

        // The iterator runs over a fresh list, so each call yields exactly three handles.
        return handles.iterator();
    }

    @Override
    public int hashCode() {
        // The hash uses the same 31-based scheme as the point candidate, with 0 for a null
        // segment.
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((wallSegment == null) ? 0 : wallSegment.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The superclass check comes first, then an exact-class check, then the segment
        // comparison. Two null segments count as equal.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        WallSegmentHandleCandidate other = (WallSegmentHandleCandidate) obj;
        if (wallSegment == null) {
            if (other.wallSegment != null)
                return false;
        } else if (!wallSegment.equals(other.wallSegment))
            return false;
        return true;
    }
}
