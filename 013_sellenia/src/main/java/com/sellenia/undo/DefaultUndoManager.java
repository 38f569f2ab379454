/*
 * Keeps two newest-first stacks of described undoables and moves entries between them as they are
 * undone and redone. Adding an operation puts it on the undo stack, trims that stack to the cap
 * and empties the redo stack. Each undone or redone entry keeps its description, but its undoable
 * is replaced by the inverse that undo() returned; an entry whose undo() returns null is dropped.
 * Each method that changes the stacks ends by notifying listeners with the new counts and the next
 * descriptions.
 */
package com.sellenia.undo;

import com.sellenia.util.collections.ConcurrentlyModifiableCollection;

import java.util.LinkedList;

import org.apache.commons.collections4.Closure;

/**
 * Default implementation of the {@link UndoManager} interface.
 *
 */
public class DefaultUndoManager implements UndoManager {

    /**
     * trimSize applies this cap to undoEntries only.
     */
    private int maxUndoable = 42;

    /**
     * Mutable on purpose: undoNext and redoNext overwrite undoable with the returned inverse, so
     * one entry object moves back and forth between the stacks.
     */
    static class UndoEntry {
        Undoable undoable;
        String description;
        UndoEntry(Undoable undoable, String description) {
            this.undoable = undoable;
            this.description = description;
        }
    }
    
    /**
     * The head holds the most recent operation and the tail the oldest, which trimSize removes
     * first.
     */
    private final LinkedList<UndoEntry> undoEntries = new LinkedList<UndoEntry>();
    private final LinkedList<UndoEntry> redoEntries = new LinkedList<UndoEntry>();
    
    private final ConcurrentlyModifiableCollection listeners = new ConcurrentlyModifiableCollection();

    
    public DefaultUndoManager() {
    }
    
    @Override
	public synchronized void clearUndoables() {
        undoEntries.clear();
        redoEntries.clear();
        fireStatusChanged();
    }

    @Override
	public int getMaxUndoable() {
        return maxUndoable;
    }

    @Override
	public synchronized void setMaxUndoable(int maxSize) {
        maxUndoable = maxSize;
        trimSize();
    }
    
    /**
     * Removes the oldest entries until the size is within the cap; e.g. cap 2 with 3 entries drops
     * one, and a cap of zero or less empties the list.
     */
    private void trimSize() {
       while (!undoEntries.isEmpty() && undoEntries.size()>maxUndoable) undoEntries.removeLast();        
    }
    
    @Override
	public synchronized void addUndoable(Undoable undoable, String description) {
        undoEntries.addFirst(new UndoEntry(undoable, description));
        trimSize();
        // A new operation makes the pending redos invalid, so they are discarded.
        redoEntries.clear();
        fireStatusChanged();
    }
    
    @Override
	public int getUndoableCount() {
        return undoEntries.size();
    }

    @Override
	public boolean canUndo() {
        return !undoEntries.isEmpty();
    }
    
    @Override
	public int getRedoableCount() {
        return redoEntries.size();
    }
    
    @Override
	public boolean canRedo() {
        return !redoEntries.isEmpty();
    }
    
    @Override
	public synchronized String getNextUndoableDescription() {
        if (undoEntries.isEmpty()) return null;
        UndoEntry entry = undoEntries.getFirst();
        return entry.description;
    }
    
    @Override
	public synchronized String getNextRedoableDescription() {
        if (redoEntries.isEmpty()) return null;
        UndoEntry entry = redoEntries.getFirst();
        return entry.description;
    }
    
    @Override
	public synchronized boolean undoNext() {
        // Returns true even when the undoable was irreversible, because an entry was still
        // consumed.
        if (undoEntries.isEmpty()) return false;
        UndoEntry entry = undoEntries.removeFirst();
        Undoable undoUndo = entry.undoable.undo();
        if (undoUndo != null) {
            entry.undoable = undoUndo;
            redoEntries.addFirst(entry);
        }
        fireStatusChanged();
        return true;
    }
    
    @Override
	public synchronized boolean redoNext() {
        if (redoEntries.isEmpty()) return false;
        UndoEntry entry = redoEntries.removeFirst();
        Undoable undoRedo = entry.undoable.undo();
        if (undoRedo != null) {
            entry.undoable = undoRedo;
            undoEntries.addFirst(entry);
        }
        fireStatusChanged();
        return true;
    }
    
    @Override
	public void addListener(UndoManagerListener listener) {
        listeners.add(listener);
    }
    
    @Override
	public void removeListener(UndoManagerListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * Counts and head descriptions are captured before the loop so every listener gets the same
     * values; when this is called from the synchronized methods, listeners run while the manager's
     * lock is held.
     */
    public void fireStatusChanged() {
        final int undoCount = undoEntries.size();
        final int redoCount = redoEntries.size();

        final String nextUndo = undoCount>0 ? undoEntries.getFirst().description : null;
        final String nextRedo = redoCount>0 ? redoEntries.getFirst().description : null;
        
        listeners.forEachElement(new Closure() {
            @Override public void execute(Object obj) {
                UndoManagerListener listener = (UndoManagerListener) obj;
                listener.statusChanged(DefaultUndoManager.this, undoCount, redoCount, nextUndo, nextRedo);
            }
        });
    }

}
