package com.sellenia.sitesurvey.model.segments;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.position.MutablePositional;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

/**
 * An end point of wall and cable segments. Segments that meet share the same point object, so moving the point
 * moves the ends of all of them.
 */
public class SegmentPoint extends ContextAwareBaseEntity<SegmentPoint> implements MutablePositional {

    private final UndoableProperty<SegmentPoint, Position> position;

    public SegmentPoint(Position position) {
        this(new ID(), position);
    }

    public SegmentPoint(ID id, Position position) {
        super(id);
        this.position = new UndoableProperty<>(this, position);
    }

    @Override
    public Position getPosition() {
        return position.getValue();
    }

    @Override
    public void setPosition(Position position) {
        this.position.setValue(position);
    }

    /** New ID, same position. */
    public SegmentPoint copy() {
        return new SegmentPoint(getPosition());
    }

    public SegmentPoint copyWithId(ID id) {
        return new SegmentPoint(id, getPosition());
    }

    /** New ID, the same point on the given map. */
    public SegmentPoint copyOnMap(Map map) {
        return copyWithIdOnMap(new ID(), map);
    }

    public SegmentPoint copyWithIdOnMap(ID id, Map map) {
        return new SegmentPoint(id, map.createPosition(getPosition().getPoint()));
    }

    /** The cable segments that end at this point. */
    public Specification<CableSegment> cableSegments() {
        return segment -> segment.hasPoint(this);
    }

    @Override
    public String toString() {
        return String.valueOf(getPosition());
    }
}
