package com.sellenia.sitesurvey.model.attenuationareas;

import com.sellenia.commons.geometry.Polygon;
import com.sellenia.sitesurvey.model.IncompleteArea;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.Map;

/**
 * An area of a map whose type adds attenuation (for example a shelf or a thick floor section) to the
 * propagation through it.
 */
public class AttenuationArea extends ContextAwareBaseEntity<AttenuationArea> implements IncompleteArea {

    private final Area area;
    private final UndoableProperty<AttenuationArea, AttenuationAreaType> type;
    private boolean completed;

    public AttenuationArea(Area area, AttenuationAreaType type) {
        this(area, type, true);
    }

    /** A completed area with the given outline on the given map. */
    public AttenuationArea(Map map, Polygon outline, AttenuationAreaType type) {
        this(map.createArea(outline), type, true);
    }

    public AttenuationArea(Area area, AttenuationAreaType type, boolean completed) {
        this(new ID(), area, type, completed);
    }

    public AttenuationArea(ID id, Area area, AttenuationAreaType type, boolean completed) {
        super(id);
        this.area = area;
        this.type = new UndoableProperty<>(this, type);
        this.completed = completed;
        // Point changes of the outline are reported as changes of this area.
        this.area.setEventContext(() -> getContext().propertyChanged(this));
    }

    @Override
    public Area getArea() {
        return area;
    }

    public Map getMap() {
        return area.getMap();
    }

    public AttenuationAreaType getType() {
        return type.getValue();
    }

    public void setType(AttenuationAreaType type) {
        this.type.setValue(type);
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        // Setting the same value again fires no property change event.
        if (this.completed == completed) {
            return;
        }
        this.completed = completed;
        getContext().propertyChanged(this);
    }

    /** Keeps the same ID: what the clipboard holds of the area. */
    @Override
    public AttenuationArea copy() {
        return copyWithId(getId());
    }

    /** The given ID, a copy of the outline on the same map, the same type. */
    public AttenuationArea copyWithId(ID id) {
        return copyWithIdOnMap(id, getMap(), getType());
    }

    /** Same outline and a similar type; the ID and the map do not count. */
    public boolean isSimilar(AttenuationArea other) {
        return area.asPolygon().equals(other.area.asPolygon()) && getType().isSimilar(other.getType());
    }

    /** New ID, the same outline and type on the given map. */
    public AttenuationArea copyOnMap(Map map) {
        return copyWithIdOnMap(new ID(), map, getType());
    }

    public AttenuationArea copyWithIdOnMap(ID id, Map map, AttenuationAreaType type) {
        return new AttenuationArea(id, map.createArea(area.asPolygon()), type, completed);
    }
}
