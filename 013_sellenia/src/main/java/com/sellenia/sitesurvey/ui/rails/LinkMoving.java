/*
 * Records a link's nearest open-space segment and its relative position when constructed. Later,
 * move() places the link's rail point back at that same relative spot on that segment.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.sitesurvey.model.rails.openspace.OpenSpaceSegment;
import com.sellenia.sitesurvey.model.rails.openspace.RailPointOpenSpaceLink;
import com.sellenia.survey.model.map.Position;

public class LinkMoving {

    private final RailPointOpenSpaceLink link;

    private final OpenSpaceSegment segment;

    private final double relativePosition;

    /**
     * Segment and relative position are read once here, so each move() reuses these recorded
     * values instead of asking the link again.
     */
    public LinkMoving(RailPointOpenSpaceLink link) {
        this.link = link;
        this.segment = link.nearestSegment();
        this.relativePosition = link.relativePosition();
    }

    public void move() {
        Position position = this.segment.positionFromRelativePosition(this.relativePosition);
        this.link.getRailPoint().setPosition(position);
    }

}
