package com.sellenia.entity.commands;

import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.CompositeUndoable;
import com.sellenia.survey.model.entity.undo.Undoable;

/**
 * Starts an atomic operation around the given <code>Runnable</code>.
 * Execution of this command calls this runnable.
 * Undo and redo are executed with all created undoables 
 * inside an atomic operation.  
 */
public class AtomicOperationCommand extends AbstractCommand {
    
    private final Runnable runnable;
    private Undoable undoable;

    public AtomicOperationCommand(Runnable aRunnable) {
        runnable = aRunnable;
    }

    @Override
    public void execute() throws CommandException {
        // complete() runs in finally so the atomic operation is closed even when the runnable
        // throws.
        AtomicOperation atomicOperation = AtomicOperation.start();
        try {
            runnable.run();
        }
        finally {
            atomicOperation.complete();
        }
        // Set only after a normal run. If the runnable throws, the previous value stays.
        undoable = atomicOperation.asUndoable();
    }

    /**
     * Performs the redo inside an <code>AtomicOperation</code>.
     */
    @Override
    public void redo() {
        AtomicOperation atomicOperation = AtomicOperation.start();
        try {
            // Requires a successful execute() first, since undoable is assigned there.
            undoable.redo();
        }
        finally {
            atomicOperation.complete();
        }
    }

    /**
     * Performs the undo inside an <code>AtomicOperation</code>.
     */
    @Override
    public void undo() {
        AtomicOperation atomicOperation = AtomicOperation.start();
        try {
            undoable.undo();
        }
        finally {
            atomicOperation.complete();
        }
    }

    /**
     * True only for an empty composite undoable. It is false before execute() and for any other
     * undoable.
     */
    public boolean isEmpty() {
        if (undoable instanceof CompositeUndoable) {
            CompositeUndoable compositeUndoable = (CompositeUndoable) undoable;
            return compositeUndoable.isEmpty();
        }
        return false;
    }

}
