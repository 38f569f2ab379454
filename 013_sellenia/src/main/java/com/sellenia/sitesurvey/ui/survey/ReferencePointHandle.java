/*
 * Exposes one reference point of a map's projection, found by its identifier, as a handle that can
 * be moved, deleted and positioned. Each read goes through the map's current projection, so the
 * handle follows later edits to that projection. Moving builds a new projection holding a
 * replacement point and runs a projection change command immediately. Deleting only builds a
 * remove command and leaves running it to the caller. Equality rests on the map and the identifier
 * alone.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.accesspoint.ProjectionChangeCommand;
import com.sellenia.accesspoint.ReferencePointRemoveCommand;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.NullReferencePoint;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.model.map.Projection;
import com.sellenia.survey.model.map.ReferencePoint;

public class ReferencePointHandle extends AbstractHandle {
    
    private final Map map;
    private final ID referencePointIdentifier;
    private final MapRepository mapRepository;
    private final SurveyRepository surveyRepository;
    
    public ReferencePointHandle(
            ID referencePointIdentifier, Map map,
            MapRepository mapRepository, SurveyRepository surveyRepository) {
        
        this.referencePointIdentifier = referencePointIdentifier;
        this.map = map;
        this.mapRepository = mapRepository;
        this.surveyRepository = surveyRepository;
    }

    @Override
    public Command delete() {
        // The command is returned without being executed, so nothing changes until the caller runs
        // it.
        Command command = new ReferencePointRemoveCommand(map,
                referencePointIdentifier, mapRepository, surveyRepository); 
        return command;
    }

    @Override
    public void moveTo(Point<Double> p) {
        Projection oldProjection = map.getProjection();
        ReferencePoint referencePoint = oldProjection
                .getReferencePointByIdentifier(referencePointIdentifier);
        // If the identifier no longer resolves, or resolves to the null reference point, the move
        // is ignored and no command is built.
        if (referencePoint == null) {
            return;
        }
        if (NullReferencePoint.INSTANCE.equals(referencePoint)) {
            return;
        }
        // The identifier and GPS point are carried over, so only the map location changes.
        ReferencePoint newReferencePoint = new ReferencePoint(
                referencePoint.getIdentifier(), p, 
                referencePoint.getGpsPoint());
        Projection projection = oldProjection.withSet(
                referencePointIdentifier, newReferencePoint);
        // Unlike delete, this command is executed here rather than handed back.
        ProjectionChangeCommand command = new ProjectionChangeCommand(
                map, projection, mapRepository, surveyRepository);
        try {
            command.execute();
        } catch (CommandException e) {
            // CommandException is checked, and moveTo declares none, so it is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Position getPosition() {
        // The point is looked up in the projection current at call time, so a moved point reports
        // its new position.
        Position pos = map.createPosition(
                getReferencePoint().getMapPoint());
        return pos;
    }

    public ReferencePoint getReferencePoint() {
        return map.getProjection().getReferencePointByIdentifier(
                referencePointIdentifier);
    }

    public Map getMap() {
        return map;
    }

    public ID getReferencePointIdentifier() {
        return referencePointIdentifier;
    }

    /**
     * Uses the same two fields as equals, so two handles built for the same map and identifier are
     * equal and hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((map == null) ? 0 : map.hashCode());
        result = prime
                * result
                + ((referencePointIdentifier == null) ? 0
                        : referencePointIdentifier.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ReferencePointHandle other = (ReferencePointHandle) obj;
        if (map == null) {
            if (other.map != null)
                return false;
        } else if (!map.equals(other.map))
            return false;
        if (referencePointIdentifier == null) {
            if (other.referencePointIdentifier != null)
                return false;
        } else if (!referencePointIdentifier.equals(other.referencePointIdentifier))
            return false;
        return true;
    }


}
