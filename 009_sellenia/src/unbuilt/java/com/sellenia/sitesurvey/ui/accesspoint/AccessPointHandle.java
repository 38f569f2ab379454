/*
 * A map handle for one access point, created by AccessPointHandleCandidate. Drags are wrapped so
 * the tool behaviour sees their start and end. A move places the point on the same map as its
 * current position and marks that position as user-defined. The handle's reported position comes
 * from the candidate that made it. Two handles are equal when they share the same editor and the
 * same access point.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;

public class AccessPointHandle extends AbstractHandle {

    final AccessPoint accessPoint;
    final AccessPointEditor accessPointService;
    private final AccessPointHandleCandidate accessPointHandleCandidate;
    private final AccessPointToolBehaviour accessPointToolBehaviour;

    public AccessPointHandle(AccessPointEditor accessPointService,
                             AccessPoint accessPoint, AccessPointHandleCandidate accessPointHandleCandidate) {
        // Uses the NONE tool behaviour when none is given.
        this(accessPointService, accessPoint, AccessPointToolBehaviour.NONE, accessPointHandleCandidate);
    }

    public AccessPointHandle(AccessPointEditor accessPointService,
                             AccessPoint accessPoint,
                             AccessPointToolBehaviour accessPointToolBehaviour,
                             AccessPointHandleCandidate accessPointHandleCandidate) {
        this.accessPointService = accessPointService;
        this.accessPoint = accessPoint;
        this.accessPointToolBehaviour = accessPointToolBehaviour;
        this.accessPointHandleCandidate = accessPointHandleCandidate;
    }

    @Override
    public void startDragging() {
        // The base class starts the drag before the behaviour is told. On completion the order is
        // reversed: the behaviour finishes first, then the base class.
        super.startDragging();
        accessPointToolBehaviour.startDragging(accessPoint);
    }

    @Override
    public void completeDragging() {
        accessPointToolBehaviour.completeDragging(accessPoint);
        super.completeDragging();
    }

    @Override
    public void moveTo(Point<Double> point) {
        // createPositionOnSameMap keeps the map of the current position, so dragging cannot move
        // an access point onto another map.
        accessPoint.setPosition(accessPoint.getPosition()
            .createPositionOnSameMap(point));
        accessPoint.setUserDefinedPosition(true);
    }

    @Override
    public Command delete() {
        return new AbstractCommand() {
            @Override
            public void execute() throws CommandException {
                // Removes the access point through the editor and clears its user-defined flag
                // when the command runs.
                accessPointService.removeAccessPoint(accessPoint);
                accessPoint.setUserDefinedPosition(false);
            }

            @Override
            public void undo() {

            }

            @Override
            public void redo() {

            }
        };
    }

    @Override
    public Position getPosition() {
        // Delegates to the candidate, which returns the access point's current position.
        return accessPointHandleCandidate.getPosition();
    }

    @Override
    public boolean isSnappable() {
        return false;
    }

    @Override
    public double getDragThreshold() {
        return 15.0d;
    }

    public AccessPoint getAccessPoint() {
        return accessPoint;
    }

    @Override
    public int hashCode() {
        // Uses only the access point, which stays consistent with equals because equal handles
        // always have equal access points.
        return accessPoint.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals an AccessPointHandle.
        if (!other.getClass().equals(getClass())) {
            return false;
        }

        AccessPointHandle rhs = (AccessPointHandle) other;
        return rhs.accessPointService.equals(accessPointService)
            && rhs.accessPoint.equals(accessPoint)
            ;
    }

    @Override
    public void incrementBatchChange() {
        // Batch counting goes to the access point's context, so every handle on that context adds
        // to one shared counter.
        accessPoint.getContext().incrementBatchChange();
    }

    @Override
    public void decrementBatchChange() {
        accessPoint.getContext().decrementBatchChange();
    }
}
