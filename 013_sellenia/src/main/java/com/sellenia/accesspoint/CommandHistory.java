package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;

import java.util.List;

/**
 * Allows recording commands in history for later undo/redo operations.
 */
public interface CommandHistory {
    /**
     * Executes the given command. May be undone aften.
     *
     * @param command the command to execute
     */
    void executeAndRecord(Command command) throws CommandException;


    /**
     * Executes the given command without adding it to history
     *
     * @param command the command to execute
     */
    void execute(Command command) throws CommandException;


    /**
     * Executes the given command and adds it to history. Logs eventual exceptions, but does not re-throw them.
     *
     * @param command the command to execute
     */
    void executeAndRecordQuietly(Command command);

    /**
     * Executes the given command without adding it to history. Logs eventual exceptions, but does not re-throw them.
     *
     * @param command the command to execute
     */
    void executeQuietly(Command command);


    /**
     * Redo the previously undone command.
     */
    void redo();


    /**
     * Undo the latest command.
     */
    void undo();


    /**
     * @return true if there is a command that can be undone.
     */
    boolean canUndo();


    /**
     * @return true if there is a command that can be redone.
     */
    boolean canRedo();


    /**
     * Empties both the undo and the redo history.
     */
    void clearHistory();

    /**
     * Removes the given commands from history.
     *
     * @param commands commands to be removed
     */
    void removeFromHistory(List<Command> commands);

    /**
     * Undoes the given commands in the reverse order to that of they were performed. The given commands are then removed from history.
     *
     * @param commands the commands to undo.
     */
    void undoAndRemove(List<Command> commands);

    /**
     * Oldest command first. The last element is the next one undone.
     */
    List<Command> getUndoHistory();

    /**
     * The last element is the next one redone.
     */
    List<Command> getRedoHistory();

    /**
     * Listeners are notified when the recorded history changes.
     */
    void addUpdateListener(UpdateListener updateListener);

    /**
     * Executes without recording and then clears all history. Exceptions are logged and not
     * rethrown.
     */
    void executeQuietlyAndClearHistory(Command command);
}
