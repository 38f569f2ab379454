/*
 * Remembers which survey each recorded atomic command was run for, and keeps that mapping in step
 * with the command history and the survey repository. runAtomicOperation executes a command
 * through the history and then maps it to its survey. The constructor registers a
 * StateUpdateListener that prunes commands missing from both stacks, and a SurveyRemovedListener
 * that asks the history to forget a removed survey's commands. The commandSurveys map is the state
 * all three paths read or prune.
 */
package com.sellenia.support;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurveyCommandTracker {
    /**
     * Keys are the executed command instances. Lookups by survey go through findCommands, which
     * scans every entry.
     */
    private final Map<Command, Survey> commandSurveys = new HashMap<>();
    private final CommandHistory commandQueue;
    private final SurveyRepository surveyRepository;

    public SurveyCommandTracker(CommandHistory commandQueue, SurveyRepository surveyRepository) {
        this.commandQueue = commandQueue;
        this.surveyRepository = surveyRepository;
        this.commandQueue.addUpdateListener(new StateUpdateListener(this));
        this.surveyRepository.addListener(new SurveyRemovedListener(this));
    }
    private List<Command> findCommands(Survey survey) {
        List<Command> result = new ArrayList<>();
        for (Command command : commandSurveys.keySet()) {
            // Matching compares survey ids with equals, so a different Survey instance carrying
            // the same id still selects the command.
            if (commandSurveys.get(command).getId().equals(
                    survey.getId())) {
                result.add(command);
            }
        }
        return result;
    }

    //Discard command references for destroyed commands (they're neither in Undo nor Redo stacks)
    void removeStaleCommands() {
        // Stale keys are gathered into a separate list first, because removing from a HashMap's
        // key set while iterating it throws ConcurrentModificationException. Removing through
        // keySet drops the whole entry.
        List<Command> commandsToClear = new ArrayList<>();
        List<Command> undoQueue = commandQueue.getUndoStack();
        List<Command> redoQueue = commandQueue.getRedoStack();
        for (Command cmd: commandSurveys.keySet()) {
            if (!undoQueue.contains(cmd) && !redoQueue.contains(cmd)) {
                commandsToClear.add(cmd);
            }
        }
        if (!commandsToClear.isEmpty()) {
            commandSurveys.keySet().removeAll(commandsToClear);
        }
    }

    void cancelCommands(Survey survey) {
        List<Command> commandList = findCommands(survey);
        if (!commandList.isEmpty()) {
            // An empty list is never passed to forget.
            commandQueue.forget(commandList);
        }
    }

    /**
     * Runs a given action as an atomic command and remembers the survey it belongs to.
     */
    public void runAtomicOperation(Survey survey, Runnable action) {
        try {
            AtomicOperationCommand command = new AtomicOperationCommand(action);
            commandQueue.executeAndRecord(command);
            // The mapping is stored only after executeAndRecord returns, so a command that throws
            // gets no entry.
            commandSurveys.put(command, survey);
        }
        catch (CommandException e) {
            // CommandException is checked, so it is rethrown unchecked and callers need no
            // handler.
            throw new RuntimeException("Programming error", e);
        }
    }
}
