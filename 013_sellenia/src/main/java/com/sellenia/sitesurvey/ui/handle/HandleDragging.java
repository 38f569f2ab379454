/*
 * Moves the selected handles together while the user drags, then records the finished drag as an
 * undoable command. The constructor keeps only movable handles, wraps each in an Entry holding its
 * start position, and tells the snapper to exclude the area points those handles point at. Each
 * dragTo derives one offset from the drag origin and applies it to all entries only if every entry
 * would stay within the map image. complete() records a command whose execute finalises dragging,
 * whose undo restores start positions and whose redo reapplies the last accepted offset; reset()
 * abandons the drag.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.commons.math.Vector2D;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperExclusion;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;
import com.sellenia.accesspoint.CommandHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Class for dragging logic, implemented as a stateful object.
 */
public class HandleDragging {

    /**
     * Entries for the movable handles only; every drag step applies the same offset to each of
     * them.
     */
    final List<Entry> entries;
    private final Position originalPosition;
    private final CommandHistory executor;
    /**
     * Pointer position after snapping from the latest dragTo. It is set even when that step is
     * rejected, and null means dragTo was never called, which complete() treats as nothing to
     * record.
     */
    private Position currentPosition;

    /**
     * Last position whose offset kept all entries inside the map image; redo replays its offset,
     * and it stays null if no step was ever accepted.
     */
    Position lastValidPosition;
    private final SnapperController snapperController;

    public HandleDragging(Position originalPosition, //
                          Stream<Handle> selectedHandles, //
                          CommandHistory executor, //
                          ScaleTransform orgTransform, SnapperController snapperController) {
        if (originalPosition == null) {
            throw new IllegalArgumentException();
        }
        this.originalPosition = originalPosition;
        this.executor = executor;
        this.snapperController = snapperController;

        // Non-movable handles are dropped here, so they are never moved, reset or completed; with
        // none movable, every dragTo is accepted but moves nothing.
        entries = selectedHandles//
                .filter(Handle::isMovable)//
                .map(handle -> new Entry(handle, orgTransform))//
                .collect(Collectors.toCollection(ArrayList::new));

        // Must run after entries are built, because the exclusion is collected from their handles.
        initSnapper();
    }

    /**
     * Snapping happens only when ignoreSnapper is true. With false the indicator is cleared and
     * the candidate returned unchanged; a null snapper returns the candidate untouched; a null
     * result from find also falls back to the candidate with the indicator cleared. On a hit the
     * indicator moves to the snapped point and that position is returned.
     */
    private Position snap(Position candidatePositionInPixels, boolean ignoreSnapper) {
        if (snapperController == null) {
            return candidatePositionInPixels;
        }

        if (!ignoreSnapper) {
            snapperController.clearIndicator();
            return candidatePositionInPixels;
        }

        Position backConverted = snapperController.find(candidatePositionInPixels);
        if (backConverted == null) {
            snapperController.clearIndicator();
            return candidatePositionInPixels;
        }

        Point point = backConverted.getPoint();
        snapperController.updateIndicator(point);
        return backConverted;
    }

    private void clearSnapIndicator() {
        if (snapperController == null) {
            return;
        }
        snapperController.clearIndicator();
    }

    void resetSnapper() {
        if (snapperController == null) {
            return;
        }
        snapperController.resetSnapper();
    }

    /**
     * Each handle reports the area points it points at to the visitor, and the snapper is reset
     * with all of them excluded, so those points are not offered as snap targets while they move.
     */
    private void initSnapper() {
        if (snapperController != null) {
            Exclusion exclusionVisitor = new Exclusion();
            for (Entry entry : entries) {
                entry.handle.accept(exclusionVisitor);
            }
            snapperController.resetSnapperWithExclusion(exclusionVisitor.exclusion);
        }
    }


    /**
     * Simpler API for external users.
     */
    public void dragTo(Position candidatePosition) {
        // Passes true, which is the value that makes snap() look for a snap target.
        dragTo(candidatePosition, true);
    }

    /**
     * @param ignoreSnapper         To disable snapping from client side
     */
    public void dragTo(Position candidatePositionInDp, boolean ignoreSnapper) {
        if (candidatePositionInDp == null) {
            throw new IllegalArgumentException();
        }
        this.currentPosition = snap(candidatePositionInDp, ignoreSnapper);
        Vector2D offset = offset();
        // All or nothing: if any entry's start plus the offset leaves the map image, the step is
        // dropped and the handles stay where the previous accepted step left them.
        for (Entry entry : entries) {
            if (!entry.isValidTranslate(offset)) {
                return;
            }
        }
        lastValidPosition = currentPosition;

        // One batch handle per step: all entries' batch counters are raised at most once, by the
        // first entry that actually moves, and the finally block lowers them even if a move
        // throws.
        BatchChangeHandle batchChangeHandle = new BatchChangeHandle();
        try {
            for (Entry entry : entries) {
                entry.translate(offset, batchChangeHandle);
            }
        } finally {
            batchChangeHandle.endBatchChangeIfStarted();
        }
    }

    /**
     * The offset is measured from the drag origin, not from the previous step: origin (10, 20) and
     * current (13, 24) give (3, 4), which each entry adds to its own start position.
     */
    private Vector2D offset() {
        return currentPosition.getPoint().toVector().minus(originalPosition.getPoint().toVector());
    }

    public boolean isValid() {
        for (Entry entry : entries) {
            if (!entry.handle.hasValidPosition()) {
                return false;
            }
        }
        return true;
    }

    public void reset() {
        for (Entry entry : entries) {
            entry.reset();
        }
        clearSnapIndicator();
    }

    void incrementBatchCounterForAllEntries() {
        entries.forEach(e -> e.handle.incrementBatchChange());
    }

    void decrementBatchCounterForAllEntries() {
        entries.forEach(e -> e.handle.decrementBatchChange());
    }

    public void complete() {
        // No command is recorded when dragTo was never called; if steps were made but all were
        // rejected, the command is still recorded and its redo does nothing.
        if (currentPosition == null) {
            // If no changes -> no need to execute!
            return;
        }
        try {
            executor.executeAndRecord(
                    new AbstractCommand() {
                        @Override
                        public void execute() throws CommandException {
                            // Handles were already moved during dragTo, so execute only finalises
                            // dragging and resets the snapper.
                            for (Entry entry : entries) {
                                entry.complete();
                            }
                            resetSnapper();
                        }

                        @Override
                        public void redo() {
                            if (lastValidPosition == null) {
                                // Invalid position -> no op
                                return;
                            }
                            // Replays the offset from the origin to lastValidPosition through the
                            // same Entry.translate and batch logic that dragTo uses.
                            Vector2D offset = lastValidOffset();

                            BatchChangeHandle batchChangeHandle = new BatchChangeHandle();
                            try {
                                for (Entry entry : entries) {
                                    entry.translate(offset, batchChangeHandle);
                                }
                            } finally {
                                batchChangeHandle.endBatchChangeIfStarted();
                            }
                            resetSnapper();
                        }

                        @Override
                        public void undo() {
                            // Moves every entry back to its start position and completes dragging
                            // on it.
                            for (Entry entry : entries) {
                                entry.reset();
                            }
                            resetSnapper();
                        }

                        @Override
                        public String toString() {
                            return "HandleDragging.moveTo";
                        }
                    });
        } catch (CommandException e) {
            // A CommandException is rethrown unchecked, so callers of complete() have no checked
            // exception to handle.
            throw new RuntimeException("Programming error", e);
        }
    }

    Vector2D lastValidOffset() {
        return lastValidPosition.getPoint().toVector().minus(originalPosition.getPoint().toVector());
    }

    /**
     * Starts a batch change on all entries once, and ends it only if it was started.
     */
    class BatchChangeHandle {
        /**
         * True between the first increment and its matching decrement, which keeps increment and
         * decrement paired across all entries.
         */
        boolean batchChangeStarted;

        /**
         * Constructor for a new batch change handle.
         */
        BatchChangeHandle() {
            batchChangeStarted = false;
        }

        /**
         * Starts batch change if not already started.
         */
        void ensureBatchChangeStarted() {
            if (!batchChangeStarted) {
                incrementBatchCounterForAllEntries();
                batchChangeStarted = true;
            }
        }

        /**
         * Ends batch change if it has been started.
         */
        void endBatchChangeIfStarted() {
            if (batchChangeStarted) {
                decrementBatchCounterForAllEntries();
                batchChangeStarted = false;
            }
        }
    }

    static class Entry {

        final Handle handle;
        Position originalPosition;
        /**
         * Stays true until an offset reaches the drag threshold; after that, every translate moves
         * the handle whatever the distance.
         */
        private boolean isFirstMove = true;

        private boolean draggingStarted = false;
        private final ScaleTransform transform;

        Entry(Handle handle, ScaleTransform orgTransform) {
            this.handle = handle;
            this.transform = orgTransform;
            this.originalPosition = handle.getPosition();
        }

        public boolean isValidTranslate(Vector2D offset) {
            Point translated = originalPosition.getPoint().translatePoint(offset);
            Position translatedPosition = originalPosition.createPositionOnSameMap(translated);
            return originalPosition.getMap().includesWithinMapImageBounds(translatedPosition);
        }

        public void translate(Vector2D offset, BatchChangeHandle batchChangeHandle) {
            if (isFirstMove) {
                // Needed to apply drag threshold, so that dragging doesn't start immediately after mouse press/click
                if (transform.transform(offset.getLength()) < handle.getDragThreshold()) {
                    return;
                }
            }

            batchChangeHandle.ensureBatchChangeStarted();
            isFirstMove = false;

            if (!draggingStarted) {
                handle.startDragging();
                draggingStarted = true;
            }

            handle.moveTo(originalPosition.getPoint().translatePoint(offset));
        }

        public void reset() {
            handle.moveTo(originalPosition.getPoint());
            // Dragging is completed after restoring the start point, whether or not this entry
            // ever passed its threshold.
            handle.completeDragging();
        }

        /**
         * @see Handle#completeDragging()
         */
        public void complete() {
            handle.completeDragging();
        }

    }

    /**
     * Visitor that gathers every AreaPoint a handle reports into one SnapperExclusion, which is
     * then handed to the snapper.
     */
    static class Exclusion implements HandlePointeeVisitor {
        final SnapperExclusion exclusion;

        Exclusion() {
            exclusion = new SnapperExclusion();
        }

        //==============================================================
        // Implement HandlePointeeVisitor
        //==============================================================

        @Override
        public void visit(AreaPoint areaPoint) {
            exclusion.addAreaPoint(areaPoint);
        }
    }
}
