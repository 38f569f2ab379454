/*
 * Turns two Runnables into an undoable command: execute and redo both run the redo action, undo
 * runs the undo action, and the command always reports that it can be redone.
 */
package com.sellenia.support;

import com.sellenia.survey.command.Command;

class RunnableUndoCommand implements Command {

    final Runnable undoAction;
    final Runnable redoAction;
    
    RunnableUndoCommand(AccessPointEditor owner, Runnable undoAction, Runnable redoAction) {
        this.undoAction = undoAction;
        this.redoAction = redoAction;
    }

    @Override
    public void undo() {
        undoAction.run();
    }

    @Override
    public void redo() {
        redoAction.run();
    }

    @Override
    public boolean isRedoable() {
        return true;
    }

    @Override
    public void execute() {
        redoAction.run();
    }
}
