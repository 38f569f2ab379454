/*
 * Records survey route points through the command history so they can be undone. Each add builds a
 * composite of an optional start command plus one add command per position, and keeps it in a list
 * of partial commands. Undo takes the latest partial command out of both the list and the history.
 * Stopping forgets all partial commands before finishing or discarding the recording.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.support.CommandHistory;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.command.CompositeCommand;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultSurveyRouteBehavior implements SurveyRouteBehavior {

    final SurveyRecorder surveyRecorder;
    final CommandHistory commandExecutor;
    /**
     * Holds the composites recorded since recording began; every entry is a CompositeCommand,
     * which addRoutePoint relies on when it casts.
     */
    final List<Command> partialCommands;
    
    public DefaultSurveyRouteBehavior(SurveyRecorder surveyRecorder,
            CommandHistory commandExecutor) {
        this.surveyRecorder = surveyRecorder;
        this.commandExecutor = commandExecutor;
        partialCommands = new ArrayList<Command>();
    }

    public void addRoutePoint(boolean appendToPrevious, boolean redoable, Position... positions) {
        List<Command> commands = new ArrayList<Command>();
        // The start command goes first in the composite so the recorder is recording before any
        // position is added.
        if (!surveyRecorder.isRecording()) {
            commands.add(new StartSurveyCommand(surveyRecorder));
        }
        for (Position position : positions) {
            commands.add(new AddRoutePointCommand(surveyRecorder, position));
        }
        CompositeCommand command = new CompositeCommand(commands);
        command.setRedoable(redoable);
        try {
            // When appending, the new composite is executed without being recorded, and its
            // commands are merged into the last partial command. A single undo then reverts both.
            if (appendToPrevious && !partialCommands.isEmpty()) {
                CompositeCommand previousCommand = (CompositeCommand) partialCommands
                        .get(partialCommands.size() - 1);
                commandExecutor.execute(command);
                previousCommand.addCommands(commands);
                previousCommand.setRedoable(redoable);
            } else {
                commandExecutor.executeAndRecord(command);
                partialCommands.add(command);
            }
        } catch (CommandException e) {
        }
    }

    public void undoLastRoutePoint() {
        if (!partialCommands.isEmpty()) {
            Command command = partialCommands.remove(partialCommands.size() -1);
            commandExecutor.undoAndForget(Collections.singletonList(command));
        }
    }

    public void updateRoutePointCandidate(Position position) {
        surveyRecorder.updateRoutePointCandidate(position);
    }

    /**
     * Stopping runs as an atomic command that also clears the history. A recording with no route
     * edges is interrupted instead of stopped.
     */
    public void stopSurveyRecording() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (surveyRecorder.isRecording()) {
                    commandExecutor.forget(partialCommands);
                    partialCommands.clear();
                    if (!surveyRecorder.hasRouteEdges()) {
                        surveyRecorder.interrupt();
                    } else {
                        surveyRecorder.stop();
                    }
                }
            }
        };
        commandExecutor.executeAndClearHistory(new AtomicOperationCommand(runnable));        
    }
}
