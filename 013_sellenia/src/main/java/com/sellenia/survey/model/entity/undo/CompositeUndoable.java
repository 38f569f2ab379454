/*
 * Groups many undoables into one. Undo runs each member's undo from last to first, so later
 * changes are taken back before the earlier ones they were made on. Redo replays the members in
 * their recorded order.
 */
package com.sellenia.survey.model.entity.undo;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Several undoables as one: undo walks them backwards, redo forwards.
 */
public class CompositeUndoable implements Undoable {

    private final List<Undoable> undoables;

    public CompositeUndoable(List<Undoable> undoables) {
        // The list is copied, so later changes to the caller's list do not change what this
        // composite undoes or redoes.
        this.undoables = new ArrayList<>(undoables);
    }

    @Override
    public void undo() {
        ListIterator<Undoable> it = undoables.listIterator(undoables.size());
        while (it.hasPrevious()) {
            it.previous().undo();
        }
    }

    @Override
    public void redo() {
        for (Undoable each : undoables) {
            each.redo();
        }
    }

    public boolean isEmpty() {
        return undoables.isEmpty();
    }

    @Override
    public String toString() {
        return "composite " + undoables;
    }
}
