/*
 * Pairs one batch-change increment with one decrement on every dragged handle during a single move
 * pass. The flag turns repeated start or end calls into no-ops, so the first draggable that
 * actually moves opens the batch for all handles and the caller's end call closes it once.
 */
package com.sellenia.sitesurvey.ui.handle.dragndrop;

import java.util.Collection;

class BatchChangeHandle {

    boolean batchChangeStarted = false;
    private final Collection<Draggable> draggables;

    public BatchChangeHandle(Collection<Draggable> draggables) {
        this.draggables = draggables;
    }

    public void ensureBatchChangeStarted() {
        if (!batchChangeStarted) {
            incrementBatchCounterForAllEntries();
            batchChangeStarted = true;
        }
    }

    public void endBatchChangeIfStarted() {
        if (batchChangeStarted) {
            decrementBatchCounterForAllEntries();
            batchChangeStarted = false;
        }
    }

    private void incrementBatchCounterForAllEntries() {
        draggables.forEach(draggable -> draggable.getHandle().incrementBatchChange());
    }

    private void decrementBatchCounterForAllEntries() {
        draggables.forEach(draggable -> draggable.getHandle().decrementBatchChange());
    }
}
