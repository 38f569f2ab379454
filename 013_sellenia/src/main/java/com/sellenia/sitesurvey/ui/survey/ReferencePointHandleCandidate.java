/*
 * Describes a reference point that may become a handle, holding the same four values a
 * ReferencePointHandle needs. createHandle passes those values to a new handle unchanged. Its
 * position is resolved from the map's current projection on each call. Equality and hashing use
 * only the map and identifier, matching ReferencePointHandle.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.model.map.ReferencePoint;

public class ReferencePointHandleCandidate extends PointHandleCandidate {
    
    private final Map map;
    private final ID referencePointIdentifier;
    private final MapRepository mapRepository;
    private final SurveyRepository surveyRepository;

    public ReferencePointHandleCandidate(
            ID referencePointIdentifier, Map map,
            MapRepository mapRepository, SurveyRepository surveyRepository) {
        
        this.referencePointIdentifier = referencePointIdentifier;
        this.map = map;
        this.mapRepository = mapRepository;
        this.surveyRepository = surveyRepository;
    }

    @Override
    public Handle createHandle() {
        // A new handle is built on every call; it compares equal to other handles for the same map
        // and identifier.
        return new ReferencePointHandle(referencePointIdentifier, map,
                mapRepository, surveyRepository);
    }

    @Override
    public Position getPosition() {
        // The point is found by identifier in the projection current at call time. Its map point
        // is then turned into a Position by the map itself.
        ReferencePoint referencePoint = 
                map.getProjection().getReferencePointByIdentifier(referencePointIdentifier);
        return map.createPosition(
                referencePoint.getMapPoint());
    }

    /**
     * Covers exactly the fields compared in equals, so equal candidates hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((map == null) ? 0 : map.hashCode());
        result = prime
                * result
                + ((referencePointIdentifier == null) ? 0
                        : referencePointIdentifier.hashCode());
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
        ReferencePointHandleCandidate other = (ReferencePointHandleCandidate) obj;
        if (map == null) {
            if (other.map != null)
                return false;
        } else if (!map.equals(other.map))
            return false;
        if (referencePointIdentifier == null) {
            if (other.referencePointIdentifier != null)
                return false;
        } else if (!referencePointIdentifier.equals(other.referencePointIdentifier))
            return false;
        return true;
    }



}
