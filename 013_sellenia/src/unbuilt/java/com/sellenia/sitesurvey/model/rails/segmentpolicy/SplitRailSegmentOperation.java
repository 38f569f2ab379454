/*
 * Rail-segment operation that splits an existing segment at a given position by inserting a new
 * rail point there. Its command replaces the segment with two segments meeting at the new point
 * and reports that point to a collector. Undo removes both halves, removes the point if the model
 * still holds it, and restores the original segment. execute runs such a command once and returns
 * the point it produced.
 */
package com.sellenia.sitesurvey.model.rails.segmentpolicy;

import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.point.RailPointCollector;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "HE", justification = "proper hashCode is inherited")
public class SplitRailSegmentOperation extends AbstractRailSegmentOperation {

    private final RailSegment railSegment;
    private final Position position;

    public SplitRailSegmentOperation(RailSegment railSegment, Position position) {
        this.railSegment = railSegment;
        this.position = position;
    }

    @Override
    public double distanceTo(Position aPosition) {
        // Distance is measured from the split position, which is the key RailSegmentPolicy uses to
        // sort operations.
        return this.position.getPoint().distance(aPosition.getPoint());
    }

    @Override
    public RailPoint execute(RailModel railModel) {
        // A private collector is used here, so the created point reaches only this method.
        RailPointCollector sink = new RailPointCollector();
        try {
            createCommand(railModel, sink).execute();
        } catch (CommandException e) {
            throw new RuntimeException(e);
        }
        // The command adds exactly one point to the collector, the split point, so lastRailPoint
        // returns it.
        return sink.lastRailPoint();
    }

    @Override
    public Command createCommand(final RailModel railModel, final RailPointCollector sink) {
        return new AbstractCommand() {

            // Holds the point created on first execute, so that undo and redo work on the same
            // point.
            private RailPoint railPointAtSplitPosition;

            @Override
            public void execute() throws CommandException {
                // A new RailPoint is made only on execute; redo reuses it, so redone segments
                // refer to the same point object the later segment commands were built with.
                this.railPointAtSplitPosition = new RailPoint(position);
                doSplit();
            }

            private void doSplit() {
                // The original segment is removed first, then both halves are added from its two
                // ends to the new point.
                railModel.removeOnlyRailSegment(railSegment);
                railModel.addRailSegment(railSegment.getP1(), railPointAtSplitPosition);
                railModel.addRailSegment(railPointAtSplitPosition, railSegment.getP2());
                sink.add(railPointAtSplitPosition);
            }

            @Override
            public void redo() {
                doSplit();
            }

            @Override
            public void undo() {
                // The halves are removed in reverse order of creation, each identified by a new
                // segment built from the same points.
                railModel.removeOnlyRailSegment(new RailSegment(railPointAtSplitPosition, railSegment.getP2()));
                railModel.removeOnlyRailSegment(new RailSegment(railSegment.getP1(), railPointAtSplitPosition));
                // The point is removed only if the model still holds it once the halves are gone.
                if (railModel.containsRailPoint(railPointAtSplitPosition)) {
                    railModel.removeRailPoint(railPointAtSplitPosition);
                }
                // The original segment object is added back last, restoring the rail as it was
                // before the split.
                railModel.addRailSegment(railSegment);
            }
        };
    }

    @Override
    public boolean equals(Object obj) {
        // The cast depends on the superclass equals having already excluded other classes; equal
        // operations need an equal segment and an equal position.
        if (!super.equals(obj)) {
            return false;
        }
        SplitRailSegmentOperation that = (SplitRailSegmentOperation) obj;
        return that.railSegment.equals(railSegment) && that.position.equals(position);
    }
}
