/*
 * Supplies default Handle behaviour so subclasses override only what differs. By default a handle
 * has a valid position, can be deleted, moved and snapped, and is not solo. Its drag threshold is
 * 0, and the drag, click and batch-change notifications do nothing.
 */
package com.sellenia.sitesurvey.ui.handle;

public abstract class AbstractHandle implements Handle {

    @Override
    public boolean hasValidPosition() {
        return true;
    }

    @Override
    public boolean canDelete() {
        return true;
    }

    @Override
    public void startDragging() {
        // Override if desired.
    }

    @Override
    public void completeDragging() {
        // Override if desired.
    }

    @Override
    public boolean isSolo() {
        return false;
    }

    @Override
    public boolean isSnappable() {
        return true;
    }

    @Override
    public double getDragThreshold() {
        return 0;
    }

    @Override
    public boolean isMovable() {
        return true;
    }

    @Override
    public void itemClicked() {
        // Override if desired.
    }

    @Override
    public void incrementBatchChange() {
        // Override if desired.
    }

    @Override
    public void decrementBatchChange() {
        // Override if desired.
    }
}
