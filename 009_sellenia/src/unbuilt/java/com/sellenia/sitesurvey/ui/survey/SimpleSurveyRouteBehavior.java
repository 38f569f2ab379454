/*
 * Records survey route points directly on the recorder, without undo. Adding starts recording if
 * needed and then appends each position. Only stopping a recording that has edges goes through the
 * command history.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.support.CommandHistory;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleSurveyRouteBehavior implements SurveyRouteBehavior {

    private static final Logger LOGGER = LoggerFactory
            .getLogger(SimpleSurveyRouteBehavior.class);

    final SurveyRecorder recorder;
    private final CommandHistory commandExecutor;

    public SimpleSurveyRouteBehavior(SurveyRecorder recorder,
            CommandHistory commandExecutor) {
        this.recorder = recorder;
        this.commandExecutor = commandExecutor;
    }
    
    /**
     * Both flags are ignored here. Positions are added in the order given, and an empty array
     * still starts the recording.
     */
    public void addRoutePoint(boolean appendToPartial, boolean redoable,
            Position... positions) {
        if (!recorder.isRecording()) {
            recorder.start();
        }
        for (final Position position : positions) {
            recorder.add(position);
        }
    }

    public void undoLastRoutePoint() {
        // Can not undo
    }

    public void stopSurveyRecording() {
        if (!recorder.isRecording()) {
            return;
        }
        // A recording without edges is interrupted directly rather than stopped, so it never
        // reaches the command history.
        if (!recorder.hasRouteEdges()) {
            recorder.interrupt();
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                recorder.stop();
            }
        };

        AtomicOperationCommand command = new AtomicOperationCommand(runnable);
        // A failing stop is logged as a warning and not rethrown, so callers see no error.
        try {
            commandExecutor.executeAndRecord(command);
        } catch (CommandException e) {
            LOGGER.warn("Exception while ending survey", e);
        }
    }

    public void updateRoutePointCandidate(Position position) {
        this.recorder.updateRoutePointCandidate(position);
    }
}
