/*
 * Turns one wall segment into handles: two point handles plus a segment handle linked to them.
 * Candidates are compared by the superclass's state plus the segment.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.accesspoint.WallService;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.segmenttool.SegmentToolSegmentHandleCandidate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WallSegmentHandleCandidate extends SegmentToolSegmentHandleCandidate {

    private final WallService wallService;
    private final WallSegment wallSegment;

    public WallSegmentHandleCandidate(WallService wallService, WallSegment wallSegment) {
        super(wallService, wallSegment);

        this.wallService = wallService;
        this.wallSegment = wallSegment;
    }

    @Override
    public Iterator<Handle> createHandles() {
        // New handle objects are made on every call, in the order P1, P2, segment; the segment
        // handle receives the same point handles that go into the list.
        List<Handle> handles = new ArrayList<Handle>();

        WallPointHandle p1Handle = new WallPointHandle(wallService, wallSegment.getP1());
        WallPointHandle p2Handle = new WallPointHandle(wallService, wallSegment.getP2());
        WallSegmentHandle segmentHandle = new WallSegmentHandle(wallService, wallSegment, p1Handle, p2Handle);

        handles.add(p1Handle);
        handles.add(p2Handle);
        handles.add(segmentHandle);

        return handles.iterator();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Folds the segment's hash into the superclass hash, using 0 for a null segment, in line
        // with the fields that equals compares.
        result = prime * result + ((wallSegment == null) ? 0 : wallSegment.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }

        if(!super.equals(obj)) {
            return false;
        }

        // The classes must match exactly, so a subclass instance never equals this one even with
        // the same segment.
        if(getClass() != obj.getClass()) {
            return false;
        }

        WallSegmentHandleCandidate other = (WallSegmentHandleCandidate) obj;
        // Two null segments count as equal.
        if(wallSegment == null) {
            if(other.wallSegment != null) {
                return false;
            }
        }
        else if(!wallSegment.equals(other.wallSegment)) {
            return false;
        }

        return true;
    }

}
