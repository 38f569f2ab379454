/*
 * Feeds route positions straight into a survey recorder, starting a recording if none is running.
 * The withButtons and rightMouseButton flags are ignored, and undoing the last route point does
 * nothing. Stopping a recording that has route edges wraps the recorder interrupt in a command and
 * records it in the command history. A recording without edges is interrupted directly.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;

import org.apache.log4j.Logger;

public class SimpleSurveyRouteBehavior implements SurveyRouteBehavior {

    private static final Logger LOGGER = Logger.getLogger(SimpleSurveyRouteBehavior.class);
    
    private final CommandHistory commandExecutor;
    final SurveyRecorder recorder;

    public SimpleSurveyRouteBehavior(SurveyRecorder recorder,
            CommandHistory commandExecutor) {
        this.recorder = recorder;
        this.commandExecutor = commandExecutor;
    }

    @Override
    public void addRoutePoint(boolean withButtons, boolean rightMouseButton,
            Position...positions) {

        // The first added point starts the recording, so no separate start call is needed.
        if (!recorder.isRecording()) {
            recorder.start();
        }
        
        // Positions are added in argument order; an empty varargs call can still start a
        // recording.
        for(Position pos : positions) {
            recorder.add(pos);
        }
    }

    @Override
    public void undoLastRoutePoint() {
    }

    @Override
    public void stopSurveyRecording() {

        if (!recorder.isRecording()) {
            return;
        }
        // A recording with no route edges is interrupted directly, leaving nothing in the command
        // history.
        if (!recorder.hasRouteEdges()) {
            recorder.interrupt();
            return;
        }
        
        // Wrapping the interrupt in a command records the end of a survey in the command history.
        AtomicOperationCommand command = new AtomicOperationCommand(() -> recorder.interrupt());

        try {
            commandExecutor.executeAndRecord(command);
        } catch (CommandException e) {
            // A failure is only logged; the caller is not told, and the recorder may still be
            // recording.
            LOGGER.warn("Exception while ending survey", e);
        }

    }

    @Override
    public void updateRoutePointCandidate(Position position) {


        // Forwarded unchanged, whether or not a recording is running.
        recorder.updateRoutePointCandidate(position);
    }

}
