/*
 * Map handle for one composite access point. Dragging moves the access point to the dragged point
 * on the same map, and deleting returns a command that removes it through the access point
 * service. The handle reads its position from the candidate it was built with rather than from the
 * access point. Handles count as equal when they share a service and an access point.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;

public class AccessPointHandle extends AbstractHandle {

    private final CompositeAccessPoint accessPoint;
    private final AccessPointService accessPointService;
    private final AccessPointHandleCandidate accessPointHandleCandidate;

    public AccessPointHandle(AccessPointService accessPointService,
            CompositeAccessPoint accessPoint, AccessPointHandleCandidate accessPointHandleCandidate) {
        
        this.accessPointService = accessPointService;
        this.accessPoint = accessPoint;
        this.accessPointHandleCandidate = accessPointHandleCandidate;
    }

    @Override
    public void moveTo(Point<Double> point) {
        // Only the coordinates change; createPositionOnSameMap keeps the map of the current
        // position.
        accessPoint.setPosition(accessPoint.getPosition().createPositionOnSameMap(point));
    }

    @Override
    public Command delete() {
        return new Command() {
            public void execute() throws CommandException {
                // The removal runs only when the command is executed, not when delete() returns
                // it.
                accessPointService.deleteCompositeAccessPointFromMap(accessPoint);
            }
            public void redo() {
            }
            public void undo() {
            }
        };
    }
    
    @Override
    public Position getPosition() {
        // Taken from the candidate passed in at construction, not from the access point itself.
        return accessPointHandleCandidate.getPosition();
    }

    public CompositeAccessPoint getAccessPoint() {
        return accessPoint;
    }

    @Override
    public double getDragThreshold() {
        // The same fixed threshold applies to every access point handle.
        return 15d;
    }
    
    @Override
    public int hashCode() {
        // Hashing only the access point stays consistent with equals, since equal handles always
        // have equal access points.
        return accessPoint.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so an instance of a subclass is never equal to an instance of
        // this class.
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        final AccessPointHandle that = (AccessPointHandle) obj;
        return that.accessPointService.equals(accessPointService)
                && that.accessPoint.equals(accessPoint);
    }

}
