package com.sellenia.survey.command;

/**
 * Base class of the commands that implement execute, undo and redo themselves.
 */
public abstract class AbstractCommand implements Command {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
