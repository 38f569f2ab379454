/*
 * Implements every Command life-cycle method as a no-op, so execute, undo and redo change nothing.
 */
package com.sellenia.survey.command;

/**
 * No-op Command.
 */
public class EmptyCommand implements Command {
    @Override
    public void execute() throws CommandException {
        // no-op
    }

    @Override
    public void redo() {
        // no-op
    }

    @Override
    public void undo() {
        // no-op
    }
}
