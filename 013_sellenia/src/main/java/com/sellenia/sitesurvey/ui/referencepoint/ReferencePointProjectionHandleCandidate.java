/*
 * Candidate handle for one alignment axis on one map, offered by the handle policy. Its position
 * is the axis position on that map. createHandle turns it into an AlignmentAxisHandle built from
 * the same map, axis and model.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

import com.sellenia.accesspoint.AlignmentAxisModel;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

public class ReferencePointProjectionHandleCandidate extends PointHandleCandidate {

    private final AlignmentAxis alignmentAxis;
    private final Map map;
    private final AlignmentAxisModel alignmentAxisModel;
    
    public ReferencePointProjectionHandleCandidate(Map map, AlignmentAxis alignmentAxis, AlignmentAxisModel alignmentAxisModel) {
        this.map = map;
        this.alignmentAxis = alignmentAxis;
        this.alignmentAxisModel = alignmentAxisModel;
    }

    @Override
    public Handle createHandle() {
        return new AlignmentAxisHandle(map, alignmentAxis, alignmentAxisModel);
    }
    
    @Override
    public Position getPosition() {
        return alignmentAxis.getPositionForMap(map);
    }
    
    @Override
    public int hashCode() {
        // The hash uses only the map, while equals also compares the axis. Equal candidates
        // therefore share a hash, and different axes on one map share a hash too.
        return map.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        ReferencePointProjectionHandleCandidate candidate = (ReferencePointProjectionHandleCandidate) obj;
        // Two candidates are equal only when both the map and the axis are equal.
        return candidate.map.equals(this.map) && candidate.alignmentAxis.equals(this.alignmentAxis);
    }
}
