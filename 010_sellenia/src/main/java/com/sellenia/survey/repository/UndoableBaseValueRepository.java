/*
 * Records every add and remove on the repository as a step of the current AtomicOperation, so the
 * change can be undone or redone later. Each override first changes the repository, then registers
 * an Undoable whose undo applies the opposite change and whose redo repeats it.
 */
package com.sellenia.survey.repository;

import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.Undoable;

public class UndoableBaseValueRepository<T> extends BaseRepository<T> {

    @Override
    public void add(final T e) {
        super.add(e);
        // Undo removes the element again and redo re-adds it, both through doAdd and doRemove.
        AtomicOperation.current().addUndoable(new Undoable() {
            public void redo() {
                doAdd(e);
            }

            public void undo() {
                doRemove(e);
            }
        });
    }

    @Override
    public void remove(final T e) {
        super.remove(e);
        AtomicOperation.current().addUndoable(new Undoable() {
            public void redo() {
                doRemove(e);
            }

            public void undo() {
                doAdd(e);
            }
        });
    }

    /**
     * doAdd and doRemove call the BaseRepository methods directly, skipping the overrides here, so
     * replaying an undo or redo never registers a further Undoable.
     */
    protected void doAdd(T value) {
        super.add(value);
    }

    protected void doRemove(T value) {
        super.remove(value);
    }

}
