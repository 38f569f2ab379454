package com.sellenia.sitesurvey.model.map.projection;

import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.Similarable;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A named vertical line through a building (a pillar, a stairwell corner) marked on the floor maps it passes
 * through; the marks align the floors with each other. It has at most one position on each map.
 */
public class AlignmentAxis extends ContextAwareBaseEntity<AlignmentAxis> implements Similarable<AlignmentAxis> {

    private String name;
    private final java.util.Map<ID, Position> positionsByMap = new LinkedHashMap<>();

    public AlignmentAxis(String name) {
        this(new ID(), name);
    }

    public AlignmentAxis(ID id, String name) {
        super(id);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        getContext().propertyChanged(this);
    }

    /** Axes of the same name are the same axis (e.g. when projects are merged). */
    @Override
    public boolean isSimilar(AlignmentAxis other) {
        return name.equals(other.getName());
    }

    /** Places the axis on the position's map, replacing its earlier position there. */
    public void setPosition(Position position) {
        positionsByMap.put(position.getMap().getId(), position);
        getContext().propertyChanged(this);
    }

    /** NullPosition when the axis is not on the map. */
    public Position getPositionForMap(Map map) {
        return getPositionForMap(map.getId());
    }

    public Position getPositionForMap(ID mapId) {
        Position position = positionsByMap.get(mapId);
        return position == null ? NullPosition.INSTANCE : position;
    }

    public boolean hasPositionOnMap(Map map) {
        return positionsByMap.containsKey(map.getId());
    }

    public void deletePositionForMap(Map map) {
        if (positionsByMap.remove(map.getId()) != null) {
            getContext().propertyChanged(this);
        }
    }

    public void deletePosition(Position position) {
        if (positionsByMap.values().remove(position)) {
            getContext().propertyChanged(this);
        }
    }

    /** The positions on all maps, in the order they were set. */
    public Iterator<Position> allMapPositions() {
        return new ArrayList<>(positionsByMap.values()).iterator();
    }

    @Override
    public String toString() {
        return name;
    }
}
