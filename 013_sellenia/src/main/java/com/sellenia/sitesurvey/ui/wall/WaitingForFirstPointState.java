/*
 * Handles the first click of a wall. A left press blocks visualization updates and builds a
 * zero-length segment from a snapped or new start point. It then hands that segment to the
 * consequent-point state, together with the undoable covering its creation.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.event.MouseEvent;

class WaitingForFirstPointState extends State {

    final WallTool tool;

    WaitingForFirstPointState(WallTool tool) {
        super(tool);
        this.tool = tool;
    }

    @Override
    void handleMousePressed(MouseEvent event) {
        if (event.isLeftMouseButton()) {
            // The block is released in the consequent-point state's complete, when drawing ends.
            tool.setShouldBlockVisualizationUpdates(true);
            startWallSegmentFrom(tool.positionFrom(event));
        }
    }

    private void startWallSegmentFrom(Position position) {
        WallSegment newSegment;

        AtomicOperation atomicOperation = AtomicOperation.start();
        try {
            // Both point lookups and the segment creation run inside one atomic operation, so any
            // split made here is part of the same undoable.
            SegmentPoint p1 = firstWallPoint(position);
            SegmentPoint p2 = secondWallPoint(position);

            newSegment = tool.wallService.createSegment(p1, p2);
        } finally {
            atomicOperation.complete();
        }

        tool.enterWaitingForConsequentWallPointState(newSegment, atomicOperation.asUndoable());
    }

    /**
     * Prefers an existing point within snap range, then a split of the nearest wall within range,
     * then a new point; the always-true specifications accept any candidate.
     */
    private SegmentPoint firstWallPoint(Position position) {
        final SegmentPoint existingWallPoint = tool.findExistingWallPointWithSpec(position, new FixedBooleanSpecification<>(true));
        if (existingWallPoint != null) {
            return existingWallPoint;
        } else {
            final WallSegment wallSegment = tool.findWallSegment(position, new FixedBooleanSpecification<>(true));
            if (wallSegment != null) {
                return tool.wallService.splitSegment(wallSegment, wallSegment.nearestPositionOnSegment(position.getPoint()));
            }
        }
        return tool.wallService.createPoint(position);
    }

    private SegmentPoint secondWallPoint(Position position) {
        // Always a fresh point at the same spot, which the next state moves with the cursor.
        return tool.wallService.createPoint(position);
    }

    @Override
    void handleMouseMoved(MouseEvent event) {
    }
}
