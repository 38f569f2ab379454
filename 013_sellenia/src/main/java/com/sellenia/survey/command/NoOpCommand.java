package com.sellenia.survey.command;

/**
 * A command that does nothing, for places that need one.
 */
public class NoOpCommand extends AbstractCommand {

    @Override
    public void execute() {
        // nothing
    }

    @Override
    public void undo() {
        // nothing
    }

    @Override
    public void redo() {
        // nothing
    }
}
