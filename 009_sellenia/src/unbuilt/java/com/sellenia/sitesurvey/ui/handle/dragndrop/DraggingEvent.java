/*
 * Drives one drag gesture over a set of movable handles and, when it ends, either records it as an
 * undoable command or rolls it back. Each dragTo snaps the target if asked, checks that every
 * handle would stay within the map image bounds, and then moves all handles together inside one
 * batch change. End or end2 finishes the gesture once; only a gesture with at least one accepted
 * step is recorded, through the command history.
 */
package com.sellenia.sitesurvey.ui.handle.dragndrop;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.commons.math.Vector2D;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperExclusion;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.support.CommandHistory;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DraggingEvent {
    private final List<Draggable> draggables;
    private final Position originalPosition;
    private final CommandHistory executor;
    private final SnapperController snapperController;
    private Position currentPosition;
    private Position lastValidPosition;
    private boolean isCompleted;

    public DraggingEvent(CommandHistory executor, SnapperController snapperController,
            Position originalPosition, Stream<Handle> handles, ScaleTransform transform) {
        if (originalPosition == null) {
            throw new IllegalArgumentException();
        }
        this.executor = executor;
        this.snapperController = snapperController;
        // Handles that are not movable are dropped here, so they never move, never count in
        // validity checks and are not passed to the command.
        draggables = handles.filter(Handle::isMovable)
                .map(handle -> new Draggable(handle, transform))
                .collect(Collectors.toCollection(ArrayList::new));
        this.originalPosition = originalPosition;
        currentPosition = null;
        lastValidPosition = null;
        isCompleted = false;
        // This must run after draggables is filled, since the exclusion is built from their
        // handles' area points.
        initSnapper();
    }

    public void dragTo(Position toPosition, boolean snap) {
        if (toPosition == null) {
            throw new IllegalArgumentException();
        }
        // currentPosition is updated even when the step is later rejected; only lastValidPosition
        // is gated by the bounds check.
        currentPosition = snap(toPosition, snap);
        // The offset is total from the drag's start, e.g. original (10,10) and target (15,12) give
        // (5,2) for every handle.
        var vector = offset();
        for (var draggable : draggables) {
            // All handles are checked before any of them moves, so a step that would push one
            // handle outside the map image moves none of them.
            if (!draggable.isValidTranslate(vector)) {
                return;
            }
        }
        lastValidPosition = currentPosition;
        BatchChangeHandle batchChangeHandle = new BatchChangeHandle(draggables);
        try {
            for (var draggable: draggables) {
                draggable.translate(vector, batchChangeHandle);
            }
        } finally {
            batchChangeHandle.endBatchChangeIfStarted();
        }
    }

    /**
     * Completes when every handle has started dragging and is at a valid position, otherwise moves
     * all handles back; later calls do nothing.
     */
    public void end() {
        if (isCompleted()) {
            return;
        }
        if (isValid()) {
            complete();
        } else {
            reset();
        }
        isCompleted = true;
    }

    /**
     * Like end, but does not require every handle to have passed its drag threshold.
     */
    public void end2() {
        if (isCompleted()) {
            return;
        }
        if (isValid2()) {
            complete();
        } else {
            reset();
        }
        isCompleted = true;
    }

    private Vector2D offset() {
        return currentPosition.getPoint().toVector()
                .minus(originalPosition.getPoint().toVector());
    }

    private boolean isCompleted() {
        return isCompleted;
    }

    /**
     * Returns the position to drag to: unchanged when there is no snapper or snapping is off,
     * otherwise the snapped position when one is found, with the indicator shown there or cleared.
     */
    private Position snap(Position position, boolean snap) {
        if (snapperController == null) {
            return position;
        }
        if (!snap) {
            snapperController.clearIndicator();
            return position;
        }
        Position snapped = snapperController.find(position);
        if (snapped == null) {
            snapperController.clearIndicator();
            return position;
        }
        Point point = snapped.getPoint();
        snapperController.updateIndicator(point);
        return snapped;
    }

    private void clearSnapIndicator() {
        if (snapperController == null) {
            return;
        }
        snapperController.clearIndicator();
    }

    private void initSnapper() {
        if (snapperController != null) {
            var exclusion = new SnapperExclusion();
            for (var draggable: draggables) {
                var areaPoint = draggable.getHandle().getAreaPoint();
                if (areaPoint != null) {
                    exclusion.addAreaPoint(areaPoint);
                }
            }
            snapperController.resetSnapperWithExclusion(exclusion);
        }
    }

    /**
     * Whether every draggable has started dragging and has a valid position.
     */
    public boolean isValid() {
        for (var draggable : draggables) {
            if (!draggable.isDraggingStarted()) {
                return false;
            }
            if (!draggable.getHandle().hasValidPosition()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether every draggable has a valid position. This is different from
     * isValid() in that it does not check if dragging has started.
     */
    private boolean isValid2() {
        for (var draggable : draggables) {
            if (!draggable.getHandle().hasValidPosition()) {
                return false;
            }
        }
        return true;
    }

    private void reset() {
        for (var draggable: draggables) {
            draggable.reset();
        }
        clearSnapIndicator();
    }

    private void complete() {
        // No dragTo step was ever accepted, so no command is recorded.
        if (lastValidPosition == null) {
            return;
        }
        try {
            // The command receives the same Draggable objects, so its undo returns handles to the
            // positions captured when this event was built.
            executor.executeAndRecord(new DragNDropCommand(
                    originalPosition,
                    lastValidPosition,
                    draggables,
                    snapperController));
        } catch (CommandException e) {
            throw new RuntimeException("Programming error", e);
        }
    }
}
