/*
 * Turns map clicks into survey recording steps that run as commands on the shared CommandExecutor.
 * The first point of a recording starts the recorder and adds a start point as one composite
 * command; each later point adds one route point. Every command issued here is also kept in
 * partialCommands, and that list is handed to the executor's forgetCommands when a recording that
 * has edges is stopped. Moving the pointer only updates the recorder's candidate point directly,
 * without issuing a command.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.geometry.Point;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.command.CompositeCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SurveyRouteBehavior {

    private final SurveyRecorder surveyRecorder;
    private final MapPresentationModel mapPresentationModel;
    private final CommandExecutor commandExecutor;

    /**
     * Every command issued by addRoutePoint, in order of issue: a start composite or a single add.
     * The whole list is passed to forgetCommands when a recording with edges is stopped.
     */
    List<Command> partialCommands;

    public SurveyRouteBehavior(SurveyRecorder surveyRecorder,
            MapPresentationModel mapPresentationModel,
            CommandExecutor commandExecutor) {
        this.surveyRecorder = surveyRecorder;
        this.mapPresentationModel = mapPresentationModel;
        this.commandExecutor = commandExecutor;

        partialCommands = new ArrayList<Command>();
    }

    public void addRoutePoint(Point<Double> point) {

        // The recorder's state picks the branch. When it is not recording, this click begins a
        // survey, so starting and adding the first point are bundled into one CompositeCommand and
        // executed as a single step.
        if (!surveyRecorder.isRecording()) {
            StartSurveyCommand startSurveyCommand = new StartSurveyCommand(
                    surveyRecorder);
            AddRoutePointCommand addStartPointCommand = new AddRoutePointCommand(
                    surveyRecorder, mapPresentationModel.createPosition(point));

            final CompositeCommand start = new CompositeCommand(
                    Arrays.asList(startSurveyCommand, addStartPointCommand));

            // Appended before execution, so the command stays listed even if execute then throws.
            partialCommands.add(start);
            try {
                commandExecutor.execute(start);
            } catch (CommandException ignored) {

            }
        } else {
            AddRoutePointCommand addRoutePointCommand = new AddRoutePointCommand(
                    surveyRecorder, mapPresentationModel.createPosition(point));
            partialCommands.add(addRoutePointCommand);
            try {
                commandExecutor.execute(addRoutePointCommand);
            } catch (CommandException ignored) {
            }
        }
    }

    /**
     * Goes to the recorder directly rather than through the executor, so the preview of the next
     * segment is never issued as a command.
     */
    public void updateRoutePointCandidate(Point<Double> point) {
        surveyRecorder.updateRoutePointCandidate(mapPresentationModel
                .createPosition(point));
    }

    public void stopSurveyRecording() {
        // The check and the stop are wrapped in one AtomicOperationCommand, so the recorder's
        // state is read when the executor runs it, not when this method is called.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (surveyRecorder.isRecording()) {
                    // A recording with no route edges is interrupted. One with edges first has its
                    // partial steps forgotten by the executor and is then stopped.
                    if (!surveyRecorder.hasRouteEdges()) {
                        surveyRecorder.interrupt();
                    } else {
                        commandExecutor.forgetCommands(partialCommands);
                        surveyRecorder.stop();
                    }
                }
            }
        };

        commandExecutor.executeIgnoringException(new AtomicOperationCommand(
                runnable));
    }

    public SurveyRecorder getSurveyRecorder() {
        return surveyRecorder;
    }
}
