/*
 * Handle for one endpoint shared by segments. Moving it keeps the point on its current map and
 * replaces its coordinates, while delete offers no command. The connection test and
 * deleteSegmentLeadingTo both ask the SegmentManager for the segments at this point and look for
 * one that also holds the other handle's point. Equality and hash depend only on the point, and
 * batch change calls go to the point's context.
 */
package com.sellenia.sitesurvey.ui.segmenttool;

import com.sellenia.accesspoint.SegmentManager;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.segments.AbstractSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.model.map.Position;

/**
 * A handle for a segment point. It can be moved.
 */
public class SegmentPointHandle extends AbstractHandle {

    protected final SegmentManager service;
    private final SegmentPoint point;

    public SegmentPointHandle(SegmentManager service, SegmentPoint point) {
        this.service = service;
        this.point = point;
    }

    @Override
    public Command delete() {
        // No delete command is offered for a single point; callers get null.
        return null;
    }

    @Override
    public void moveTo(Point<Double> point) {
        // The parameter shadows the field, hence this.point; the new position is built on the map
        // of the old one.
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
        // True when any segment at this point also contains the other handle's point.
        return service.getSegmentsAt(this.point).stream().anyMatch(s -> s.hasPoint(point.getSegmentPoint()));
    }

    public Command deleteSegmentLeadingTo(SegmentPointHandle point) {
        return new AbstractCommand() {
            @Override
            public void execute() {
                // SegmentPointHandle.this.point is needed because the parameter named point
                // shadows the field.
                for (AbstractSegment s : service.getSegmentsAt(SegmentPointHandle.this.point)) {
                    if (s.hasPoint(point.getSegmentPoint())) {
                        service.removeSegment(s);
                        // Only the first segment that joins the two points is removed; any further
                        // segment between the same points stays.
                        break;
                    }
                }
            }

            // Undo and redo do nothing, so the removed segment is not restored through this
            // command.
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
        result = prime * result
                + ((point == null) ? 0 : point.hashCode());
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
            if (other.point != null)
                return false;
        } else if (!point.equals(other.point))
            return false;
        return true;
    }

    @Override
    public void incrementBatchChange() {
        // Passes the call to the point's context so several position changes can be grouped into
        // one batch there.
        point.getContext().incrementBatchChange();
    }

    @Override
    public void decrementBatchChange() {
        point.getContext().decrementBatchChange();
    }

}
