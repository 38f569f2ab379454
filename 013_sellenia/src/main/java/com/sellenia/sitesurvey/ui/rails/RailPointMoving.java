/*
 * Decides where a dragged rail point ends up: at the raw target, projected onto the nearest
 * open-space segment with a link to that open space, or moved between open spaces. Each helper
 * asks the model again, for example for the nearest segment or the current link, so the answers
 * follow whatever the model holds at that moment. The branch taken depends on whether the target
 * is within the snap threshold of its projection and whether the point is already linked.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpaceSegment;
import com.sellenia.sitesurvey.model.rails.openspace.RailPointOpenSpaceLink;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.survey.model.map.Position;

public class RailPointMoving {

    private final ScaleTransform transform;
    private final RailPoint railPoint;
    private final Point<Double> point;
    private final RailModel railModel;
    private final int snapThreshold;

    public RailPointMoving(ScaleTransform transform, RailPoint railPoint, Point<Double> point, RailModel railModel, int snapThreshold) {
        this.transform = transform;
        this.railPoint = railPoint;
        this.point = point;
        this.railModel = railModel;
        this.snapThreshold = snapThreshold;
    }

    /**
     * Without any nearest open-space segment there is nothing to snap to, so the point simply
     * moves to the target.
     */
    public void move() {

        if (hasNearsetOpenSpaceSegment()) {
            moveInRelationToOpenSpaceSegment();
        }
        else {
            moveToTargetPosition();
        }
    }

    private Position targetPosition() {
        // Turns the raw drag point into a position on the same map as the point's current
        // position.
        return railPoint.getPosition().createPositionOnSameMap(point);
    }
    
    private Position linkPosition() {
        // The snap position is the drag point projected onto the nearest open-space segment.
        return nearestOpenSpaceSegment().projectedPosition(point);
    }

    private OpenSpaceSegment nearestOpenSpaceSegment() {
        return railModel.findNearestOpenSpaceSegment(targetPosition());
    }

    private boolean isLinkedToOpenSpace() {
        return railModel.isLinkedToOpenSpace(railPoint);
    }

    private void unlink() {
        railModel.removeLink(currentLink());
    }
    
    private void moveToTargetPosition() {
        moveTo(targetPosition());
    }

    private void moveToLinkPosition() {
        moveTo(linkPosition());
    }
    
    private void moveTo(Position position) {
        railPoint.setPosition(position);
    }

    private boolean hasNearsetOpenSpaceSegment() {
        return nearestOpenSpaceSegment() != null;
    }

    private boolean positionWithinSnapToOpenSpaceDistance() {
        // The raw target is compared with its projection using the transform. With a threshold of
        // 5, a projection 3 away snaps and one 7 away does not.
        return targetPosition().isWithinDistance(linkPosition(), snapThreshold, transform);
    }
    
    private void link() {
        // The link is added first and the point is then moved onto the projected position of the
        // nearest segment.
        railModel.link(railPoint, nearestOpenSpace());
        moveToLinkPosition();
    }

    private OpenSpace nearestOpenSpace() {
        return nearestOpenSpaceSegment().getOpenSpace();
    }

    private boolean canLink() {
        return railModel.canLink(nearestOpenSpace(), railPoint);
    }

    private RailPointOpenSpaceLink currentLink() {
        return railModel.findLinkByRailPoint(railPoint);
    }
    
    private void moveFreeRailPointWithinLinkDistance() {
        // Even within snap distance, a point the model refuses to link is moved freely to the raw
        // target.
        if (canLink()) {
            link();
        }
        else {
            moveToTargetPosition();
        }
    }

    private void moveLinkInExistingOpenSpace() {
        moveToLinkPosition();
    }

    private void moveLinkToOtherOpenSpace() {
        // The old link is removed first, and the point is then treated as a free point near the
        // new open space.
        unlink();
        moveFreeRailPointWithinLinkDistance();
    }

    /**
     * Reached only when the point is linked, because it reads the open space from the current
     * link.
     */
    private boolean isInExistingOpenSpace() {
        OpenSpaceSegment nearest = nearestOpenSpaceSegment();
        return currentLink().getOpenSpace().contains(nearest);
    }

    /**
     * Within snap distance, a linked point keeps or changes its link and a free point may gain
     * one. Outside snap distance, any link is dropped and the point moves to the raw target.
     */
    private void moveInRelationToOpenSpaceSegment() {
        if (positionWithinSnapToOpenSpaceDistance()) {
            if (isLinkedToOpenSpace()) {
                moveLinkedRailPoint();
            }
            else {
                moveFreeRailPointWithinLinkDistance();
            }
        }
        else {
            if (isLinkedToOpenSpace()) {
                unlink();
            }
            moveToTargetPosition();
        }
    }
    
    private void moveLinkedRailPoint() {
        // Inside the same open space the point only slides to the projection; otherwise it is
        // relinked to the new open space.
        if (isInExistingOpenSpace()) {
            moveLinkInExistingOpenSpace();
        }
        else {
            moveLinkToOtherOpenSpace();
        }
    }
}
