/*
 * A rail network point whose position sits in an undoable property, so position changes go through
 * the undo support. Every derived point or copy gets a fresh ID and keeps no link to the point it
 * came from.
 */
package com.sellenia.sitesurvey.model.rails.point;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.position.Positional;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;

public class RailPoint extends ContextAwareBaseEntity<RailPoint> implements Positional {

    /**
     * The property is created with this point as owner and holds NullPosition until the
     * constructor sets the real position.
     */
    private UndoableProperty<RailPoint, Position> positionProperty = new UndoableProperty<RailPoint, Position>(
            this, NullPosition.INSTANCE);

    public RailPoint(Position position) {
        this(new ID(), position);
    }

    public RailPoint(ID id, Position position) {
        super(id);
        // A null position is rejected before it can replace the NullPosition placeholder.
        if (position == null) {
            throw new IllegalArgumentException("position == null");
        }
        positionProperty.setValue(position);
    }

    public RailPoint createRailPointOnSameMap(Point<Double> point) {
        // Gives a new point with a new ID at the given coordinates on this point's current map.
        return new RailPoint(getPosition().createPositionOnSameMap(point));
    }

    public void setPosition(Position position) {
        positionProperty.setValue(position);
    }
    
    @Override
    public Position getPosition() {
        return positionProperty.getValue();
    }
    
    public boolean isOnMap(Map map) {
        return getPosition().getMap().equals(map);
    }

    public RailPoint copyOnMap(Map map) {
        // The position is rebuilt on the target map by createPositionOnAnotherMap, and the new
        // point gets a new ID.
        return new RailPoint(getPosition().createPositionOnAnotherMap(map));
    }
    
    @Override
    public String toString() {
        return "DefaultRailPoint<" + getPosition() + ">";
    }

    @Override
    public RailPoint copy() {
        // Passes the current Position object rather than building a new one; only the ID is fresh.
        return new RailPoint(getPosition());
    }
}
