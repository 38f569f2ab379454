package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.NullReferencePoint;
import com.sellenia.survey.model.map.Projection;
import com.sellenia.survey.model.map.ReferencePoint;

/**
 * Removes one reference point from a map's projection and keeps it so undo can add it back. Every
 * step relocates GPS route points afterwards.
 */
public class ReferencePointRemoveCommand extends GpsRouteRelocationCommand {

    private final Map map;
    private final ID referencePointId;


    // private fields to store the state
    private ReferencePoint removedReferencePoint;


    public ReferencePointRemoveCommand(Map map, ID referencePointToRemoveId, MapRepository mapRepository, SurveyRepository surveyRepository) {
        super(mapRepository, surveyRepository);
        this.map = map;
        this.referencePointId = referencePointToRemoveId;
    }


    @Override
    public void execute() throws CommandException {
        // Update reference to the newly removed reference point
        ReferencePoint removedReferencePoint = map.getProjection().getReferencePointByIdentifier(referencePointId);
        this.removedReferencePoint = removedReferencePoint;

        // Update projection
        Projection newProjection = map.getProjection().withRemoved(referencePointId);
        map.setProjection(newProjection);

        // Update GPS points
        relocateGpsRoutePoints();
    }


    @Override
    public void redo() {
        // Update reference to the newly removed reference point
        ReferencePoint removedReferencePoint = map.getProjection().getReferencePointByIdentifier(referencePointId);
        this.removedReferencePoint = removedReferencePoint;

        // Update projection
        Projection newProjection = map.getProjection().withRemoved(referencePointId);
        map.setProjection(newProjection);

        // Update GPS points
        relocateGpsRoutePoints();
    }


    @Override
    public void undo() {
        if (removedReferencePoint == null || NullReferencePoint.INSTANCE.equals(removedReferencePoint)) {
            // We didn't remove anything, so there is nothing to undo
            return;
        }

        // Restore the removed reference point
        Projection projectionWithReferencePoint = map.getProjection().withAdded(removedReferencePoint);
        // The point restored is the one captured by the last execute or redo.
        map.setProjection(projectionWithReferencePoint);

        // Update GPS points
        relocateGpsRoutePoints();
    }

}
