/*
 * Runs actions as recorded commands and remembers which survey each command was made for, so a
 * removed survey's commands can be taken out of the command history. enqueue wraps the action,
 * executes and records it, then maps the command to the survey. The constructor registers two
 * listeners. On every history update, pruneCommands drops mappings whose command is in neither the
 * undo nor the redo history. When a survey is removed, its commands are removed from history
 * before pruning.
 */
package com.sellenia.accesspoint;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandSurveyTracker {

    private final Map<Command, Survey> commandSurveys = new HashMap<>();

    private final CommandHistory commandQueue;
    private final SurveyRepository surveyRepository;

    public CommandSurveyTracker(CommandHistory commandQueue,
                                SurveyRepository surveyRepository) {
        this.commandQueue = commandQueue;
        this.surveyRepository = surveyRepository;

        this.commandQueue.addUpdateListener(new CommandUpdateListener(this));
        this.surveyRepository.addListener(new SurveyRemovedListener(this));
    }


    /**
     * Matches by survey id rather than object identity, so another Survey instance with the same
     * id finds the same commands.
     */
    private List<Command> findCommands(Survey survey) {

        List<Command> commands = new ArrayList<>();
        for (Command command : commandSurveys.keySet()) {
            if (commandSurveys.get(command)
                    .getId()
                    .equals(survey.getId())) {
                commands.add(command);
            }
        }
        return commands;
    }


    void pruneCommands() {

        List<Command> toRemove = new ArrayList<>();

        // A command found in neither list loses its survey mapping here.
        List<Command> queued = commandQueue.getUndoHistory();
        List<Command> running = commandQueue.getRedoHistory();

        for (Command command : commandSurveys.keySet()) {

            if (!queued.contains(command) && !running.contains(command)) {

                toRemove.add(command);
            }
        }

        if (!toRemove.isEmpty()) {
            commandSurveys.keySet()
                    .removeAll(toRemove);
        }

    }


    void cancelSurveyCommands(Survey survey) {

        List<Command> toCancel = findCommands(survey);

        if (!toCancel.isEmpty()) {

            commandQueue.removeFromHistory(toCancel);

        }

    }


    public void enqueue(Survey survey, Runnable action) {

        try {
            AtomicOperationCommand command = new AtomicOperationCommand(action);

            commandQueue.executeAndRecord(command);

            // The mapping is stored only after executeAndRecord returns; if it throws, nothing is
            // tracked for the survey.
            commandSurveys.put(command, survey);

        } catch (CommandException couldNotHappen) {
            throw new RuntimeException("Programming error", couldNotHappen);
        }
    }


}
