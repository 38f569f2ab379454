/*
 * Handle candidate wrapping a single segment point: its position is read live from the point, and
 * equality and hashing follow the wrapped point, so two candidates for one point collapse to one
 * in sets and maps.
 */
package com.sellenia.sitesurvey.ui.segmenttool;

import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.survey.model.map.Position;

public class SegmentPointHandleCandidate extends PointHandleCandidate {

    private final SegmentPoint point;

    public SegmentPointHandleCandidate(SegmentPoint point) {
        this.point = point;
    }

    @Override
    public Handle createHandle() {
        return null;
    }

    @Override
    public Position getPosition() {
        return point.getPosition();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the point alone, matching equals; a null point gives 31 * 1 + 0 = 31.
        result = prime * result + ((point == null) ? 0 : point.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so an instance of a subclass never equals this type even when it
        // wraps the same point.
        if (getClass() != obj.getClass())
            return false;
        SegmentPointHandleCandidate other = (SegmentPointHandleCandidate) obj;
        if (point == null) {
            return other.point == null;
        } else {
            return point.equals(other.point);
        }
    }
    

}
