/*
 * Turns route point additions into commands run through CommandHistory, and starts the recorder
 * first if it is not recording. partialCommands holds one recorded composite for each undo step. A
 * partial add runs without being recorded and merges its commands into the last composite, so one
 * undo removes them together. Stopping runs the recorder stop as one command that also clears the
 * history and partialCommands.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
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
     * Composite commands in the order they were recorded. The last one is the target of both
     * partial merges and undo.
     */
    final List<Command> partialCommands;

    public DefaultSurveyRouteBehavior( SurveyRecorder surveyRecorder, CommandHistory commandExecutor ) {
        this.surveyRecorder = surveyRecorder;
        this.commandExecutor = commandExecutor;
        this.partialCommands = new ArrayList<Command>();
    }

    @Override
    public void addRoutePoint( boolean partial, boolean redoable, Position... positions ) {
        List<Command> commands = new ArrayList<Command>();
        if ( !surveyRecorder.isRecording() ) {
            // When no recording is in progress, a start command is put before the point commands,
            // so the first point also starts the survey.
            commands.add( new StartSurveyCommand( surveyRecorder ) );
        }
        for ( Position position : positions ) {
            commands.add( new AddRoutePointCommand( surveyRecorder, position ) );
        }
        CompositeCommand command = new CompositeCommand( commands );
        command.setRedoable( redoable );
        try {
            // A partial add with no earlier composite falls through to the recorded path. For
            // example, a full add A followed by partial adds B and C leaves one entry holding A, B
            // and C, and one undo removes all three.
            if ( partial && !partialCommands.isEmpty() ) {
                CompositeCommand lastPartialCommand = (CompositeCommand)partialCommands.get( partialCommands.size() - 1 );
                commandExecutor.execute( command );
                lastPartialCommand.addCommands( commands );
                // The merged composite takes the redoable flag of the latest partial add.
                lastPartialCommand.setRedoable( redoable );
            } else {
                commandExecutor.executeAndRecord( command );
                partialCommands.add( command );
            }
        } catch ( CommandException e ) {
        }
    }

    @Override
    public void undoLastRoutePoint() {
        // Does nothing when there is no recorded step. Otherwise it undoes the last step and
        // removes it from both the list and the history.
        if ( !partialCommands.isEmpty() ) {
            Command partialCommand = partialCommands.remove( partialCommands.size() - 1 );
            commandExecutor.undoAndRemove( Collections.singletonList( partialCommand ) );
        }
    }

    @Override
    public void updateRoutePointCandidate( Position position ) {
        surveyRecorder.updateRoutePointCandidate( position );
    }

    @Override
    public void stopSurveyRecording() {
        // Returns early when not recording, so calling it more than once is harmless.
        if ( !surveyRecorder.isRecording() ) {
            return;
        }
        final Runnable operation = new Runnable() {

            @Override
            public void run() {
                surveyRecorder.stop();
                partialCommands.clear();
            }
        };
        // Stopping also clears the command history and partialCommands.
        Command command = new AtomicOperationCommand( operation );
        commandExecutor.executeQuietlyAndClearHistory( command );
    }
}
