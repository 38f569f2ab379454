/*
 * A draggable map handle for one access point. Starting and completing a drag notify the tool
 * behaviour, a move writes a new position on the same map and marks it user defined, and delete
 * returns a command that may remove the access point. The handle's position is read through the
 * candidate that created it. Equality needs the same class, an equal service and an equal access
 * point.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;

public class AccessPointHandle extends AbstractHandle {

	final AccessPoint accessPoint;
	final AccessPointService accessPointService;
	private final AccessPointHandleCandidate accessPointHandleCandidate;
	private final AccessPointToolBehaviour accessPointToolBehaviour;

	public AccessPointHandle(AccessPointService accessPointService, 
			AccessPoint accessPoint, AccessPointHandleCandidate accessPointHandleCandidate) {
		// With no behaviour given, the handle uses NONE.
		this(accessPointService, accessPoint, AccessPointToolBehaviour.NONE, 
				accessPointHandleCandidate);
	}
	
	public AccessPointHandle(AccessPointService accessPointService, 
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
		// The base class starts the drag before the behaviour is told, and on completion the
		// behaviour is told before the base class finishes. The behaviour callbacks therefore fall
		// inside the base class's drag span.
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
		// Only the coordinates change; the map stays that of the current position. Each move sets
		// the user-defined flag again.
		accessPoint.setPosition(accessPoint.getPosition().createPositionOnSameMap(point));
		accessPoint.setUserDefinedPosition(true);
	}

	@Override
	public Command delete() {
		return new AbstractCommand() {
			
			@Override
			public void execute() throws CommandException {
				// execute removes the access point only if it is unmeasured, and clears the
				// user-defined flag either way. undo and redo below have empty bodies.
				accessPointService.removeIfUnmeasured(accessPoint);
				accessPoint.setUserDefinedPosition(false);
			}
			
			@Override
			public void redo() {
			}
			
			@Override
			public void undo() {
			}
		};
	}
	
	@Override
	public Position getPosition() {
		return accessPointHandleCandidate.getPosition();
	}
	
	public AccessPoint getAccessPoint() {
		return accessPoint;
	}
	
	@Override
	public double getDragThreshold() {
		// A fixed value that does not depend on zoom or the access point.
		return 15;
	}
	
	@Override
	public int hashCode() {
		// Hashing uses only the access point. That is consistent with equals, because equal
		// handles always have equal access points.
		return accessPoint.hashCode();
	}
	
	@Override
	public boolean isSnappable() {
		return false;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		// Requires the exact same class, so a subclass instance is never equal to a plain handle.
		if (!o.getClass().equals(this.getClass())) {
			return false;
		}
		AccessPointHandle other = (AccessPointHandle) o;
		return other.accessPointService.equals(accessPointService) && other.accessPoint.equals(accessPoint);
	}

	@Override
	public void incrementBatchChange() {
		// Forwards to the access point's context. Calls must be paired with decrementBatchChange.
		accessPoint.getContext().incrementBatchChange();
	}

	@Override
	public void decrementBatchChange() {
		accessPoint.getContext().decrementBatchChange();
		
	}
}
