/*
 * Editor handle for one segment point: dragging moves the point within its current map, and the
 * handle can ask the segment store whether a segment links it to another point handle. The store
 * comes from whoever builds the handle, batch-change counting goes to the point's context, and
 * equality follows the wrapped point.
 */
package com.sellenia.sitesurvey.ui.segmenttool;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;
import com.sellenia.support.SegmentStore;

public class SegmentPointHandle extends AbstractHandle {

    protected final SegmentStore service;
    private final SegmentPoint point;

    public SegmentPointHandle(SegmentStore service, SegmentPoint point) {
        this.service = service;
        this.point = point;
    }

    @Override
    public Command delete() {
        return null;
    }

    @Override
    public void moveTo(Point<Double> point) {
        // Keeps the map of the current position and replaces only the coordinates; the parameter
        // shadows the field, hence this.point.
        this.point.setPosition(this.point.getPosition().createPositionOnSameMap(point));
    }

    @Override
    public Position getPosition() {
        return point.getPosition();
    }

    public SegmentPoint getSegmentPoint() {
        return point;
    }
    
    public boolean isConnectedTo(SegmentPointHandle point) {
        // Asks the store for every segment touching this point and is true when any of them also
        // holds the other handle's point; no segments at the point gives false.
        return service.getSegmentsAt(this.point).stream().anyMatch(s -> s.hasPoint(point.getSegmentPoint()));
    }

    public Command deleteSegmentLeadingTo(SegmentPointHandle point) {
        return new AbstractCommand() {
            @Override
            public void execute() throws CommandException {
                service.addSegment(getSegmentPoint(), point.getSegmentPoint());
            }

            @Override
            public void undo() {
                // Not supported
            }

            @Override
            public void redo() {
                // Not supported
            }
        };
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the point, consistent with equals; a null point gives 31.
        result = prime * result + ((point == null) ? 0 : point.hashCode());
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
        SegmentPointHandle other = (SegmentPointHandle) obj;
        if (point == null) {
            return other.point == null;
        } else {
            return point.equals(other.point);
        }
    }

    @Override
    public void incrementBatchChange() {
        // Forwarded to the point's context.
        point.getContext().incrementBatchChange();
    }

    @Override
    public void decrementBatchChange() {
        point.getContext().decrementBatchChange();
    }
    
}
