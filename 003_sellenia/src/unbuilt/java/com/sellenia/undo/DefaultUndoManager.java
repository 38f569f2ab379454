/*
 * Keeps undo and redo histories as two lists that work as stacks, with the newest entry at the
 * front. Adding an action pushes it onto the undo list, trims that list to the size limit, and
 * clears the redo list. Undoing or redoing pops the front entry and calls its undo(), which
 * returns the inverse action. If that inverse is not null, the entry moves to the front of the
 * opposite list. Each change ends in fireStatusChanged, which sends every listener the counts and
 * the front descriptions.
 */
package com.sellenia.undo;

import com.sellenia.util.collections.ConcurrentlyModifiableCollection;

import java.util.LinkedList;

import org.apache.commons.collections.Closure;

public
class DefaultUndoManager
    implements UndoManager
{
    /**
     * Pairs an action with its description; undoable is replaced by the returned inverse each time
     * the entry moves between lists, while the description stays the same.
     */
    static
    class UndoEntry
    {
        Undoable                    undoable;
        String                      description;

        UndoEntry( Undoable undoable, String description )
        {
            this.undoable    = undoable;
            this.description = description;
        }
    }


    /**
     * Caps only the undo list; trimSize removes the oldest entries, which sit at the tail.
     */
    private int                     maxUndoable = 42;


    private LinkedList              undoEntries = new LinkedList();


    private LinkedList              redoEntries = new LinkedList();

    private ConcurrentlyModifiableCollection
                                    listeners = new ConcurrentlyModifiableCollection();


    public DefaultUndoManager()
    {
    }


    public synchronized
    void                            clearUndoables()
    {
        undoEntries.clear();
        redoEntries.clear();

        fireStatusChanged();
    }


    public
    int                             getMaxUndoable()
    {
        return( maxUndoable );
    }


    public synchronized
    void                            setMaxUndoable( int maxSize )
    {
        this.maxUndoable = maxSize;

        trimSize();
    }


    private
    void                            trimSize()
    {
        // The isEmpty test ends the loop once the list is drained, so a zero or negative limit
        // empties the list instead of calling removeLast on an empty list. Example: a limit of 3
        // and 5 entries removes 2 and keeps the 3 newest.
        while( ! undoEntries.isEmpty() && undoEntries.size() > maxUndoable )
        {
            undoEntries.removeLast();
        }
    }


    public synchronized
    void                            addUndoable( Undoable undoable, String description )
    {
        undoEntries.addFirst(
            new UndoEntry(
                undoable, description ) );

        trimSize();

        // A new action makes the redo history invalid.
        redoEntries.clear();

        fireStatusChanged();
    }


    public
    int                             getUndoableCount()
    {
        return( undoEntries.size() );
    }


    public
    boolean                         canUndo()
    {
        return( ! undoEntries.isEmpty() );
    }


    public
    int                             getRedoableCount()
    {
        return( redoEntries.size() );
    }


    public
    boolean                         canRedo()
    {
        return( ! redoEntries.isEmpty() );
    }


    public synchronized
    String                          getNextUndoableDescription()
    {
        if( undoEntries.isEmpty() )
        {
            return( null );
        }

        UndoEntry                   entry = (UndoEntry) undoEntries.getFirst();


        return( entry.description );
    }


    public synchronized
    String                          getNextRedoableDescription()
    {
        if( redoEntries.isEmpty() )
        {
            return( null );
        }

        UndoEntry                   entry = (UndoEntry) redoEntries.getFirst();


        return( entry.description );
    }


    public synchronized
    boolean                         undoNext()
    {
        if( undoEntries.isEmpty() )
        {
            return( false );
        }

        UndoEntry                   entry = (UndoEntry) undoEntries.removeFirst();

        // A null inverse drops the entry for good, yet the method still returns true because an
        // undo was performed.
        Undoable                    undoUndo = entry.undoable.undo();

        if( undoUndo != null )
        {
            entry.undoable = undoUndo;

            redoEntries.addFirst( entry );
        }

        fireStatusChanged();

        return( true );
    }


    public synchronized
    boolean                         redoNext()
    {
        if( redoEntries.isEmpty() )
        {
            return( false );
        }

        UndoEntry                   entry = (UndoEntry) redoEntries.removeFirst();

        // Calls undo() on the inverse that undoNext stored, and the inverse it returns goes back
        // onto the undo list; this path does not call trimSize.
        Undoable                    undoRedo = entry.undoable.undo();

        if( undoRedo != null )
        {
            entry.undoable = undoRedo;

            undoEntries.addFirst( entry );
        }

        fireStatusChanged();

        return( true );
    }


    public
    void                                addListener( UndoManagerListener listener )
    {
        listeners.add( listener );
    }


    public
    void                                removeListener( UndoManagerListener listener )
    {
        listeners.remove( listener );
    }


    public
    void                                fireStatusChanged()
    {
        // The counts and descriptions are captured in final locals so the anonymous Closure can
        // read them, and every listener receives the same values.
        final int                       undoCount = undoEntries.size();
        final int                       redoCount = redoEntries.size();

        final String                    nextUndo = (undoCount > 0) ? ((UndoEntry) undoEntries.getFirst()).description : null;
        final String                    nextRedo = (redoCount > 0) ? ((UndoEntry) redoEntries.getFirst()).description : null;


        listeners.forEachElement(
            new Closure()
            {
                public void execute( Object data )
                {
                    ((UndoManagerListener) data).statusChanged(
                        DefaultUndoManager.this, undoCount, redoCount, nextUndo, nextRedo );
                }
            } );
    }
}
