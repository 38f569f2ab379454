package com.sellenia.undo;

/**
 * Interface for listeners that want to know when the undo or redo options change.
 *
 */
public interface UndoManagerListener {

    /**
     * Called after every change; nextUndo and nextRedo are null when the matching count is zero.
     */
    void statusChanged(UndoManager manager, int undoCount, int redoCount, String nextUndo, String nextRedo);

}
