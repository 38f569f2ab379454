/*
 * Undoable command recording one finished drag: a start and an end position plus the dragged
 * handles. Execute completes dragging on each handle, redo moves every handle by the same offset,
 * and undo returns each handle to the position it had when its Draggable was built; each step then
 * resets the snapper if one was given.
 */
package com.sellenia.sitesurvey.ui.handle.dragndrop;

import com.sellenia.commons.math.Vector2D;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.model.map.Position;

import java.util.Collection;
import java.util.List;
import java.util.StringJoiner;

public class DragNDropCommand extends AbstractCommand {
    private final Position dragFrom;
    private final Position dragTo;
    private final List<Draggable> draggables;
    private final SnapperController snapperController;

    public DragNDropCommand(Position dragFrom, Position dragTo, Collection<Draggable> draggables,
            SnapperController snapperController) {
        this.dragFrom = dragFrom;
        this.dragTo = dragTo;
        // List.copyOf gives an unmodifiable snapshot, so later changes to the caller's collection
        // do not alter what undo and redo touch; it throws on null elements.
        this.draggables = List.copyOf(draggables);
        this.snapperController = snapperController;
    }

    @Override
    public void execute() {
        for (Draggable draggable : draggables) {
            draggable.complete();
        }
        resetSnapper();
    }

    @Override
    public void redo() {
        if (dragTo == null) {
            return;
        }
        // The offset is the whole drag, e.g. from (10,10) to (15,12) gives (5,2), and it is
        // applied to each handle's original point.
        Vector2D vector = dragTo.getPoint().toVector()
                .minus(dragFrom.getPoint().toVector());
        BatchChangeHandle batchChangeHandle = new BatchChangeHandle(draggables);
        try {
            for (Draggable draggable : draggables) {
                draggable.translate(vector, batchChangeHandle);
            }
        } finally {
            batchChangeHandle.endBatchChangeIfStarted();
        }
        resetSnapper();
    }

    @Override
    public void undo() {
        for (Draggable draggable : draggables) {
            draggable.reset();
        }
        resetSnapper();
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", DragNDropCommand.class.getSimpleName() + "[", "]")
                .add("dragFrom=" + dragFrom)
                .add("dragTo=" + dragTo)
                .add("draggables=" + draggables)
                .toString();
    }

    private void resetSnapper() {
        if (snapperController == null) {
            return;
        }
        snapperController.resetSnapper();
    }
}
