package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.Projection;

/**
 * projection update command class.
 */
public class ProjectionChangeCommand extends GpsRouteRelocationCommand {
    private final Map map;
    private final Projection newProjection;
    /**
     * Captured only by execute; undo restores it.
     */
    private Projection previousProjection;

    public ProjectionChangeCommand(Map map, Projection newProjection, MapRepository mapRepository, SurveyRepository surveyRepository) {
        super(mapRepository, surveyRepository);
        this.map = map;
        this.newProjection = newProjection;
    }

    @Override
    public void execute() throws CommandException {
        // store the state of the model
        this.previousProjection = map.getProjection();

        // set the model to its new state
        map.setProjection(newProjection);

        // relocate GPS route points
        relocateGpsRoutePoints();
    }

    @Override
    public void redo() {
        // set the model to its new state
        map.setProjection(newProjection);

        // relocate GPS route points
        relocateGpsRoutePoints();
    }

    @Override
    public void undo() {
        // revert the model changes
        map.setProjection(previousProjection);

        // relocate GPS route points
        relocateGpsRoutePoints();
    }
}
