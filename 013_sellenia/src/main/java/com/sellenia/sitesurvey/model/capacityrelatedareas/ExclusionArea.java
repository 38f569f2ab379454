package com.sellenia.sitesurvey.model.capacityrelatedareas;

import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Area;

/**
 * A part of a map where no clients are (a shaft, a closed room): it is cut out of the capacity areas around it.
 */
public class ExclusionArea extends CapacityRelatedArea {

    public ExclusionArea(Area area, String name, boolean completed) {
        super(area, name, completed);
    }

    public ExclusionArea(ID id, Area area, String name, boolean completed) {
        super(id, area, name, completed, true);
    }

    @Override
    public <R> R visit(Visitor<R> visitor) {
        return visitor.accept(this);
    }

    /** New ID, the same outline on the same map. */
    public ExclusionArea copy() {
        return copyWithId(new ID());
    }

    @Override
    public ExclusionArea copyWithId(ID id) {
        return new ExclusionArea(id, getMap().createArea(getArea().asPolygon()), getName(), isCompleted());
    }

    @Override
    public String toString() {
        return "ExclusionArea [getName()=" + getName() + ", getMap()=" + getMap() + ", isCompleted()=" + isCompleted() + ", getId()=" + getId() + "]";
    }
}
