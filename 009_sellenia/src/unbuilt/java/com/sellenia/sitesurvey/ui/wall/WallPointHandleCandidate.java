/*
 * Describes a wall point before any handle exists. createHandle turns it into a WallPointHandle
 * for the same service and point. Equality and hashing add the point to the superclass result,
 * matching the pattern in WallPointHandle.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.segmenttool.SegmentPointHandleCandidate;
import com.sellenia.support.WallService;

public class WallPointHandleCandidate extends SegmentPointHandleCandidate {
    private final WallService wallService;
    private final SegmentPoint wallPoint;

    public WallPointHandleCandidate(WallService wallService, SegmentPoint wallPoint) {
        // The superclass receives only the point, so the service is kept here for createHandle.
        super(wallPoint);
        this.wallService = wallService;
        this.wallPoint = wallPoint;
    }

    @Override
    public Handle createHandle() {
        // Each call returns a new handle object. Two such handles are equal only if
        // WallPointHandle.equals, including its superclass check, says so.
        return new WallPointHandle(wallService, wallPoint);
    }

    @Override
    public int hashCode() {
        // The hash uses the same 31-based combination as WallPointHandle, with 0 for a null point.
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((wallPoint == null) ? 0 : wallPoint.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The superclass check comes first, then an exact-class check, then the point comparison.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        WallPointHandleCandidate other = (WallPointHandleCandidate) obj;
        if (wallPoint == null) {
            if (other.wallPoint != null)
                return false;
        } else if (!wallPoint.equals(other.wallPoint))
            return false;
        return true;
    }
}
