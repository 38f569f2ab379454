package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;

import java.util.List;

/**
 * Interface for command history
 */
public interface CommandHistory {

    /**
     * Execute the given command and push it onto the undo history.
     */
    void executeAndRecord(com.sellenia.survey.command.Command cmd) throws com.sellenia.survey.command.CommandException;

    /**
     * Execute the given command.
     * Will not add command to history.
     */
    void execute(com.sellenia.survey.command.Command cmd) throws com.sellenia.survey.command.CommandException;

    /**
     * Execute the given command and add it to the history, logging any exceptions instead of throwing them.
     */
    void executeQuietly(com.sellenia.survey.command.Command cmd);

    /**
     * Execute the given command, logging any exceptions instead of throwing them,
     * without adding it to the history.
     */
    void executeUnrecorded(com.sellenia.survey.command.Command cmd);

    /**
     * Re-apply the most recently undone command, if any.
     */
    void redo();

    /**
     * Revert the most recently recorded command, if any.
     */
    void undo();

    /**
     * True while at least one command can be undone.
     */
    boolean canUndo();

    boolean canRedo();

    /**
     * Clears the undo and redo history.
     */
    void clearHistory();

    /** Forget the given commands. Don't undo them! */
    void forget(List<com.sellenia.survey.command.Command> removeCommands);

    /**
     * Undo, in reverse order, those of the given commands that are on the undo stack, then forget all
     * of the given commands.
     */
    void undoAndForget(List<com.sellenia.survey.command.Command> removeCommands);
    
    /**
     * Listeners are told whenever the undo or redo history changes.
     */
    void addUpdateListener(UpdateListener updateListener);

    /**  Execute the given command and clear the history. Exceptions are logged, and the history
     *   is then left as it was.
     */
    void executeAndClearHistory(com.sellenia.survey.command.Command command);


    /**
     * Returns an unmodifiable view of the undo stack.
     */
    List<com.sellenia.survey.command.Command> getUndoStack();

    /**
     * Returns an unmodifiable view of the redo stack.
     */
    List<com.sellenia.survey.command.Command> getRedoStack();
    
    
}
