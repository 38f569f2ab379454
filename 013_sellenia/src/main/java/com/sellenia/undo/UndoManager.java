package com.sellenia.undo;

/**
 * Service interface for tracking undoable operations and undoing and redoing these operations.
 *
 */
public interface UndoManager {

    /**
     * Lookup key for the service, equal to the interface's fully qualified name.
     */
    public static final String ROLE = UndoManager.class.getName();

    /**
     * Clear all information about performed operations, making undo and redo impossible.
     */
    public void clearUndoables();

    /**
     * Get the maximum number of operations the manager remembers. Any older operations
     * will be forgotten. Default = 42
     */
    public int getMaxUndoable();

    /**
     * @see #getMaxUndoable()
     */
    public void setMaxUndoable(int maxSize);

    /**
     * Add an undoable operation to the list.
     * @param undoable
     * @param description
     */
    public void addUndoable(Undoable undoable, String description);

    /**
     * Get the number of performed undoable operations tracked.
     */
    public int getUndoableCount();

    /**
     * Can an operation be undone (= have there been any operations)?
     */
    public boolean canUndo();

    /**
     * Redo entries exist only after undoNext and are cleared by addUndoable.
     */
    public int getRedoableCount();
    public boolean canRedo();
    public String getNextUndoableDescription();
    public String getNextRedoableDescription();
    /**
     * Returns true whenever an entry existed, even if it was irreversible and therefore not moved
     * to redo.
     */
    public boolean undoNext();
    public boolean redoNext();

    public void addListener(UndoManagerListener listener);
    public void removeListener(UndoManagerListener listener);
	
}
