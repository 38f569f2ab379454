/*
 * Bundles several undoables into one step: undo() undoes each non-null member in array order and
 * returns a composite of their redo actions, or null if none was reversible.
 */
package com.sellenia.undo;

public class CompositeUndoable implements Undoable {
    private Undoable[] undoables;
    
    public CompositeUndoable(Undoable[] undoables) {
        this.undoables = undoables;
    }
    
    @Override
    public Undoable undo() {
        Undoable[] redoables = new Undoable[undoables.length];
        int redoableCount = 0;
        for (int i = 0; i < undoables.length; i++) {
            if (undoables[i] != null) {
                Undoable redoable = undoables[i].undo();
                if (redoable!=null) {
                    // Slot length-i-1 mirrors position i, so redo replays in reverse; slots left
                    // null are skipped by the new composite's undo().
                    redoables[redoables.length-i-1] = redoable; // push redoable to array in reverse order
                    redoableCount++;
                }
            }
        }
        return redoableCount>0 ? new CompositeUndoable(redoables) : null;
    }

}
