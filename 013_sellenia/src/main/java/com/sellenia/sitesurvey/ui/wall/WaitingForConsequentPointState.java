/*
 * Drives wall drawing after the first click by holding a segment whose P2 follows the cursor. A
 * left click fixes the end at a snapped point, at a split of a nearby wall, or at the cursor. It
 * then records this wall's undoables as one command, starts a new zero-length segment from that
 * end, and moves the tool to a fresh instance of this state. A right click or cancel undoes the
 * unfinished segment and returns to the first-point state.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.commons.os.OS;
import com.sellenia.commons.specification.EqualsSpecification;
import com.sellenia.commons.specification.NotSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.CompositeUndoable;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.tool.FifteenDegreesPointFilter;

import java.util.ArrayList;
import java.util.List;

class WaitingForConsequentPointState extends State {

    /**
     * The segment being drawn; its P2 is the point that tracks the cursor.
     */
    private final WallSegment currentSegment;
    /**
     * Undoables for this one wall, starting with the creation of currentSegment; a left click adds
     * any replace or split step and records them all together.
     */
    private final List<Undoable> undoables;
    final WallTool tool;

    public WaitingForConsequentPointState(WallTool tool, WallSegment currentSegment, Undoable undoable) {
        super(tool);
        this.tool = tool;
        this.currentSegment = currentSegment;

        undoables = new ArrayList<>();
        undoables.add(undoable);
    }

    @Override
    void handleMousePressed(MouseEvent event) {
        if (event.isRightMouseButton()) {
            complete();
        } else if (event.isLeftMouseButton()) {
            // The count is raised before the wall is built, keyed by the key of the segment's wall
            // type name.
            tool.incrementComponentCount(currentSegment.getWallType().getName().getKey());

            final SegmentPoint consequentPoint;

            // Holding Control, or Command on macOS, skips all snapping: the end goes exactly where
            // the cursor is, and positionFrom applies no filter either.
            if ((!OS.isMacOS() && event.isControlDown()) || (OS.isMacOS() && event.isCommandDown())) {
                consequentPoint = buildWallToNewPoint(positionFrom(event));
            } else {
                consequentPoint = buildWallTo(positionFrom(event));
            }

            activateUndo();
            startNewWallSegmentFrom(consequentPoint);
        }
    }

    /**
     * Tries targets in order: an existing point within snap range, then the nearest other wall
     * within snap range, then the position itself.
     */
    private SegmentPoint buildWallTo(final Position position) {
        final SegmentPoint targetWallPoint = findExistingWallPoint(position);
        if (targetWallPoint != null) {
            return buildWallToExistingWallPoint(targetWallPoint);
        } else {
            // currentSegment is excluded because its own end sits under the cursor and would
            // always be found.
            final WallSegment wallSegment = tool.findWallSegment(position, new NotSpecification<>(new EqualsSpecification<>(currentSegment)));

            if (wallSegment != null) {
                return buildWallToSplitPoint(wallSegment, position);
            }
        }

        return buildWallToNewPoint(position);
    }

    private SegmentPoint buildWallToExistingWallPoint(SegmentPoint targetWallPoint) {
        AtomicOperation atomicOperation = AtomicOperation.start();
        try {
            // complete sits in finally so the atomic operation is closed even if a repository call
            // throws.
            replaceCurrentSegment(targetWallPoint);
        } finally {
            atomicOperation.complete();
        }

        undoables.add(atomicOperation.asUndoable());

        // The next segment starts at this shared point, so the two walls join.
        return targetWallPoint;
    }

    private SegmentPoint buildWallToSplitPoint(WallSegment wallSegment, Position pointPosition) {
        AtomicOperation atomicOperation = AtomicOperation.start();
        final SegmentPoint div;
        try {
            // The other wall is split at the spot on it nearest the click, and the new split point
            // becomes this wall's end.
            div = tool.wallService.splitSegment(wallSegment, wallSegment.nearestPositionOnSegment(pointPosition.getPoint()));
            replaceCurrentSegment(div);
        } finally {
            atomicOperation.complete();
        }

        undoables.add(atomicOperation.asUndoable());

        return div;
    }

    private void startNewWallSegmentFrom(final SegmentPoint consequentPoint) {
        AtomicOperation atomicOperation = AtomicOperation.start();

        final WallSegment newSeg;
        try {
            // The new segment starts with both ends at the same position; handleMouseMoved then
            // drags its P2.
            SegmentPoint newP2 = tool.wallService.createPoint(consequentPoint.getPosition());

            newSeg = tool.wallService.createSegment(consequentPoint, newP2);
        } finally {
            atomicOperation.complete();
        }

        tool.enterWaitingForConsequentWallPointState(newSeg, atomicOperation.asUndoable());
    }

    private SegmentPoint buildWallToNewPoint(Position pointPosition) {
        // No undoable is added here; the segment already exists and its creation is in the
        // undoable passed to the constructor.
        currentSegment.getP2().setPosition(pointPosition);
        return currentSegment.getP2();
    }

    private void replaceCurrentSegment(SegmentPoint targetWallPoint) {
        // The segment and its free end point are both removed, and a segment from P1 to the target
        // replaces them.
        tool.wallService.getWallSegmentRepository().remove(currentSegment);
        tool.wallService.getWallPointRepository().remove(currentSegment.getP2());

        tool.wallService.createSegment(currentSegment.getP1(), targetWallPoint);
    }

    private SegmentPoint findExistingWallPoint(Position position) {
        // P2 is excluded because it moves with the cursor and would always be within snap range of
        // itself.
        final Specification<SegmentPoint> none = new NotSpecification<>(new EqualsSpecification<>(currentSegment.getP2()));
        return tool.findExistingWallPointWithSpec(position, none);
    }

    private void activateUndo() {
        try {
            // A checked CommandException is rethrown unchecked, so a failure here aborts the click
            // before the next segment is started.
            tool.commandExecutor.executeAndRecord(tool.createAdapter(undoables));
        } catch (CommandException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    void handleMouseMoved(MouseEvent event) {
        final Position position = positionFrom(event);
        final SegmentPoint targetWallPoint = findExistingWallPoint(position);

        // With no point in range, P2 follows the cursor; otherwise it jumps onto the nearby point,
        // matching where a click would end the wall.
        if (targetWallPoint == null) {
            currentSegment.getP2().setPosition(position);
        } else {
            currentSegment.getP2().setPosition(targetWallPoint.getPosition());
        }
    }

    private Position positionFrom(MouseEvent event) {
        Position position = tool.presentationModel.createPosition(event.getPoint());

        if ((!OS.isMacOS() && event.isControlDown()) || (OS.isMacOS() && event.isCommandDown())) {
            return position;
        }

        // Without the modifier, the point is passed through a FifteenDegreesPointFilter anchored
        // at P1, and the result is placed back on the same map.
        FifteenDegreesPointFilter magnet = new FifteenDegreesPointFilter(currentSegment.getP1().getPosition().getPoint());

        return position.getMap().createPosition(magnet.apply(position.getPoint()));
    }

    private void complete() {

        // The creation steps are undone only while the unfinished segment is still stored. The
        // list then holds just the constructor's undoable, because a left click leaves this state
        // right after adding more.
        if (tool.wallService.getWallSegmentRepository().contains(currentSegment)) {
            new CompositeUndoable(undoables).undo();
        }

        // Releases the visualization block set by the first click before going back to waiting for
        // a first point.
        tool.setShouldBlockVisualizationUpdates(false);
        tool.enterWaitingForFirstPointState();
    }

    @Override
    void cancel() {
        complete();
    }
}
