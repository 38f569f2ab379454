package com.sellenia.visualization;

import com.sellenia.modelservice.ModelDomainId;

import java.awt.geom.Area;

/**
 * An area of a visualization result, with the id of the context (e.g. a capacity area) it was
 * computed for; the id is null for the map as a whole.
 */
public class ContextArea {

    private final ModelDomainId id;
    private final Area area;

    public ContextArea() {
        this(null, new Area());
    }

    public ContextArea(Area area) {
        this(null, area);
    }

    public ContextArea(ModelDomainId id, Area area) {
        this.id = id;
        this.area = area;
    }

    public ModelDomainId getId() {
        return id;
    }

    public Area getArea() {
        return area;
    }

    @Override
    public String toString() {
        return "ContextArea [id=" + id + ", bounds=" + area.getBounds2D() + "]";
    }
}
