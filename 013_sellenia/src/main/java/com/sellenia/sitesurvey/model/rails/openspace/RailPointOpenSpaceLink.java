package com.sellenia.sitesurvey.model.rails.openspace;

import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;

/**
 * Joins a rail point to an open space: a tag in the open space may be placed anywhere in it, and
 * it is reached from the rails at this point.
 */
public class RailPointOpenSpaceLink extends ContextAwareBaseEntity<RailPointOpenSpaceLink> {

    private final RailPoint railPoint;
    private final OpenSpace openSpace;

    public RailPointOpenSpaceLink(RailPoint railPoint, OpenSpace openSpace) {
        this(new ID(), railPoint, openSpace);
    }

    public RailPointOpenSpaceLink(ID id, RailPoint railPoint, OpenSpace openSpace) {
        super(id);
        this.railPoint = railPoint;
        this.openSpace = openSpace;
    }

    public RailPoint getRailPoint() {
        return railPoint;
    }

    public OpenSpace getOpenSpace() {
        return openSpace;
    }

    /** The border segment of the open space nearest to the rail point. */
    public OpenSpaceSegment nearestSegment() {
        return openSpace.findNearestSegment(railPoint.getPosition());
    }

    /** Where the rail point projects onto its nearest segment, as a fraction of its length from P1. */
    public double relativePosition() {
        return nearestSegment().asLineSegment().relativePositionOfProjectedPoint(railPoint.getPosition().getPoint());
    }
}
