package com.sellenia.survey.command;

/**
 * A utility base class for Commands.
 * <p>
 * This implements method for final classes, so that the client of this class need implement only execute() method. This relieves the client from
 * needing to write those undo() and redo() methods that are n/a.
 */
public abstract class BaseCommand implements Command {

    /**
     * Stub; no-op
     */
    @Override
    public final void undo() {
    }

    /**
     * Stub; no-op
     */
    @Override
    public final void redo() {
    }
}
