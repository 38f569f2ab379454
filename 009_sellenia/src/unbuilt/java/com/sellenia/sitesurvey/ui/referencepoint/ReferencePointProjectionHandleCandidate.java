/*
 * Represents one alignment axis at its position on one map as a candidate for a point handle. It
 * reports that map position and can create the matching AlignmentAxisHandle, which gets the same
 * map, axis and manager. Two candidates are equal when both the map and the axis match.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.support.AlignmentAxisManager;

public class ReferencePointProjectionHandleCandidate extends PointHandleCandidate {

    private final AlignmentAxis alignmentAxis;
    private final Map map;
    private final AlignmentAxisManager alignmentAxisModel;

    public ReferencePointProjectionHandleCandidate(Map map, AlignmentAxis alignmentAxis, AlignmentAxisManager alignmentAxisModel) {
        this.map = map;
        this.alignmentAxis = alignmentAxis;
        this.alignmentAxisModel = alignmentAxisModel;
    }

    @Override
    public Handle createHandle() {
        return new AlignmentAxisHandle(this.map, this.alignmentAxis, this.alignmentAxisModel);
    }

    @Override
    public Position getPosition() {
        // The position is read from the axis each time, so it follows any later move of the axis
        // on this map.
        return this.alignmentAxis.getPositionForMap(this.map);
    }

    @Override
    public int hashCode() {
        // The hash uses the map alone. This still fits equals, because equal candidates share a
        // map, but candidates for several axes on one map get the same hash.
        return this.map.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Comparing exact classes means a subclass instance never equals an instance of this
        // class.
        if (this.getClass() != o.getClass()) {
            return false;
        }
        ReferencePointProjectionHandleCandidate candidate = (ReferencePointProjectionHandleCandidate) o;
        return candidate.map.equals(this.map) && candidate.alignmentAxis.equals(this.alignmentAxis);
    }
}
