package com.sellenia.survey.command;

/**
 * A command given by its action (doExecute, also run on redo) and the action that takes it back.
 */
public abstract class UndoableCommand extends AbstractCommand {

    protected abstract void doExecute() throws Exception;

    protected abstract void undoExecute();

    @Override
    public void execute() throws CommandException {
        try {
            doExecute();
        } catch (CommandException e) {
            throw e;
        } catch (Exception e) {
            throw new CommandException(e);
        }
    }

    @Override
    public void undo() {
        undoExecute();
    }

    @Override
    public void redo() {
        try {
            doExecute();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Redo failed", e);
        }
    }
}
