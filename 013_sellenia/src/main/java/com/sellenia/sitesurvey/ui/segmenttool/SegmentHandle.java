/*
 * Map handle that stands for a whole segment. Its position is the segment's midpoint, taken on the
 * map of the first endpoint, and dragging it does nothing. Deleting it yields a command that
 * removes the segment through the SegmentManager. Equality and hash depend only on the segment, so
 * two handles for the same segment count as one in sets. Batch change calls are passed on to the
 * segment's context.
 */
package com.sellenia.sitesurvey.ui.segmenttool;

import com.sellenia.accesspoint.SegmentManager;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.segments.AbstractSegment;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.model.map.Position;

/**
 * A handle that only allows to delete the segment.
 */
public class SegmentHandle extends AbstractHandle {

    final SegmentManager service;
    final AbstractSegment segment;

    public SegmentHandle(SegmentManager service, AbstractSegment segment) {
        this.service = service;
        this.segment = segment;
    }

    @Override
    public Command delete() {
        // The returned command removes the segment when executed; its undo and redo do nothing, so
        // the removal is not reverted through this command.
        return new AbstractCommand() {
            @Override
            public void execute() {
                service.removeSegment(segment);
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

    public AbstractSegment getSegment() {
        return segment;
    }

    /**
     * Left empty, so dragging this handle leaves the segment where it is.
     */
    @Override
    public void moveTo(Point<Double> point) {
    }

    @Override
    public Position getPosition() {
        // Uses the map of the first endpoint; e.g. endpoints (0,0) and (4,2) give a handle at
        // (2,1).
        return segment.getP1().getPosition().createPositionOnSameMap(getMiddlePoint());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((segment == null) ? 0 : segment.hashCode());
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
        SegmentHandle other = (SegmentHandle) obj;
        if (segment == null) {
            if (other.segment != null)
                return false;
        } else if (!segment.equals(other.segment))
            return false;
        return true;
    }

    /**
     * Averages the two endpoints' x and y coordinates.
     */
    private Point<Double> getMiddlePoint() {
        return new Point<>((segment.getP1().getPosition().getPoint().getX() + segment.getP2().getPosition().getPoint().getX())/2,
                (segment.getP1().getPosition().getPoint().getY() + segment.getP2().getPosition().getPoint().getY())/2);
    }

    @Override
    public void incrementBatchChange() {
        // Passing the call to the segment's context groups the edits into one batch there.
        segment.getContext().incrementBatchChange();
    }

    @Override
    public void decrementBatchChange() {
        segment.getContext().decrementBatchChange();
    }
}
