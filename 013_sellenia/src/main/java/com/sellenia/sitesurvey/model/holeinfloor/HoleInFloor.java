package com.sellenia.sitesurvey.model.holeinfloor;

import com.sellenia.sitesurvey.model.IncompleteArea;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Map;

/**
 * An opening in a floor (stairwell, atrium): the floor attenuation does not apply inside it.
 */
public class HoleInFloor extends ContextAwareBaseEntity<HoleInFloor> implements IncompleteArea {

    private final Area area;
    private boolean completed;

    public HoleInFloor(Area area, boolean completed) {
        this(new ID(), area, completed);
    }

    public HoleInFloor(ID id, Area area, boolean completed) {
        super(id);
        this.area = area;
        this.completed = completed;
        // Point changes of the outline are reported as changes of this hole.
        this.area.setEventContext(() -> getContext().propertyChanged(this));
    }

    @Override
    public Area getArea() {
        return area;
    }

    public Map getMap() {
        return area.getMap();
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

    /**
     * An area with three or fewer points cannot lose a corner and stay a polygon, so the point is then kept.
     */
    public void deletePointIfPossible(AreaPoint areaPoint) {
        if (area.getPointCount() > 3) {
            area.delete(areaPoint);
        }
    }

    /** Keeps the same ID: what the clipboard holds of the hole. */
    @Override
    public HoleInFloor copy() {
        return copyWithId(getId());
    }

    /** The given ID, a copy of the outline on the same map. */
    public HoleInFloor copyWithId(ID id) {
        return new HoleInFloor(id, getMap().createArea(area.asPolygon()), completed);
    }

    /** New ID, the same outline on the given map. */
    public HoleInFloor copyOnMap(Map map) {
        return new HoleInFloor(map.createArea(area.asPolygon()), completed);
    }
}
