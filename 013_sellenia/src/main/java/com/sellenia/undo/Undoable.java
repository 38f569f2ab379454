package com.sellenia.undo;

/**
 * One reversible operation whose undo returns its own inverse, so undo and redo alternate.
 */
public interface Undoable {

    /**
     * Undoes and returns an Undoable which redoes the original operation. <br />
     * If the object returned is null, then the operation was irreversible, and cannot be undone. <br />
     */
    public Undoable undo();

}
