/*
 * Candidate for a handle on one point of a coverage area: it reports the point's map position and,
 * when chosen, builds a CoverageAreaPointHandle for the same area and point. Equality is by area
 * and point, and only between objects of exactly this class.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

public class CoverageAreaPointHandleCandidate extends PointHandleCandidate {
    
    private final CoverageArea coverageArea;
    private final AreaPoint areaPoint;
    
    public CoverageAreaPointHandleCandidate(CoverageArea coverageArea, AreaPoint areaPoint) {
        this.coverageArea = coverageArea;
        this.areaPoint = areaPoint;
    }

    @Override
    public Position getPosition() {
        return coverageArea.getArea().getMap().createPosition(areaPoint.getPoint());
    }

    @Override
    public Handle createHandle() {
        // Passes true, so every handle created here is movable.
        return new CoverageAreaPointHandle(coverageArea, areaPoint, true);
    }
    
    @Override
    public int hashCode() {
        // XOR of the two hashes; equal candidates share both the area and the point, so they hash
        // alike.
        return coverageArea.hashCode() ^ areaPoint.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        CoverageAreaPointHandleCandidate other = (CoverageAreaPointHandleCandidate) obj;
        return other.areaPoint.equals(areaPoint) && other.coverageArea.equals(coverageArea);
    }
}
