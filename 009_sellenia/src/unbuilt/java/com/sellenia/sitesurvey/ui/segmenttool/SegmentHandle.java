/*
 * Editor handle for a whole segment: it sits at the segment's midpoint, cannot be dragged, and
 * turns a delete request into a command that removes the segment from the store it was built with.
 * Batch-change counting is forwarded to the segment's context, and equality and hashing rest on
 * the segment alone.
 */
package com.sellenia.sitesurvey.ui.segmenttool;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.segments.AbstractSegment;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;
import com.sellenia.support.SegmentStore;

public class SegmentHandle extends AbstractHandle {

    final SegmentStore service;
    final AbstractSegment segment;

    public SegmentHandle(SegmentStore service, AbstractSegment segment) {
        this.service = service;
        this.segment = segment;
    }

    @Override
    public Command delete() {
        // The command captures service and segment; nothing is removed until execute runs.
        return new AbstractCommand() {
            @Override
            public void execute() throws CommandException {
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

    @Override
    public void moveTo(Point<Double> point) {
        // Not supported
    }

    @Override
    public Position getPosition() {
        // Coordinates come from the midpoint, while the map is taken from P1's position alone.
        return segment.getP1().getPosition().createPositionOnSameMap(getMiddlePoint());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the segment is hashed and compared, so handles over the same segment built with
        // different stores are equal.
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
            return other.segment == null;
        } else {
            return segment.equals(other.segment);
        }
    }

    private Point<Double> getMiddlePoint() {
        // Plain average of the end coordinates: P1 at (0, 0) and P2 at (4, 2) give (2, 1).
        return new Point<>(
                (segment.getP1().getPosition().getPoint().getX() + segment.getP2().getPosition().getPoint().getX()) / 2,
                (segment.getP1().getPosition().getPoint().getY() + segment.getP2().getPosition().getPoint().getY()) / 2);
    }

    @Override
    public void incrementBatchChange() {
        // Forwarded to the segment's context, as the point handle does with its point's context.
        segment.getContext().incrementBatchChange();
    }

    @Override
    public void decrementBatchChange() {
        segment.getContext().decrementBatchChange();
    }
    
}
