/*
 * Wraps adding one position to the survey recorder as an undoable command. Execute adds the
 * position and keeps the route point that the recording builder then reports as latest. Undo
 * removes that exact point, and redo adds the position again with the kept point's timestamp.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;

/**
 * A Command for adding a position to the recorded route, with undo and redo
 * support while recording.
 */
public class AddRoutePointCommand extends AbstractCommand {

    private final SurveyRecorder surveyRecorder;
    private final Position position;
    /**
     * Set only by execute; undo and redo both use it, so execute must run before either of them.
     */
    private RoutePoint addedRoutePoint;
    
    public AddRoutePointCommand(SurveyRecorder surveyRecorder, Position position) {
        this.surveyRecorder = surveyRecorder;
        this.position = position;
    }

    public void execute() throws CommandException {
        surveyRecorder.add(position);
        addedRoutePoint = surveyRecorder.getRecordingBuilder()
                .getLatestRoutePoint();
    }

    public void redo() {
        surveyRecorder.add(position, addedRoutePoint.getTimestamp());
    }

    public void undo() {
        surveyRecorder.getRecordingBuilder().removeRoutePoint(addedRoutePoint);
    }
}
