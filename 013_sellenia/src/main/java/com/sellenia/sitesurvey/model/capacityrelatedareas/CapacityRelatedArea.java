/*
 * Base type for the areas on a map that take part in capacity work: a named Area polygon with a
 * completion flag, a drag flag, and a fixed consideredInPlanning flag, with geometry queries
 * passed through to the wrapped Area. Changes to the name and changes reported by the wrapped area
 * are forwarded to the entity context's propertyChanged for this object, and setCompleted does the
 * same only when the value actually changes. Subclasses supply copyWithId and dispatch through the
 * Visitor, which has one method for ExclusionArea and one for UserDefinedArea.
 */
package com.sellenia.sitesurvey.model.capacityrelatedareas;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.IncompleteArea;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.Similarable;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableValueProperty;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.Map;

public abstract class CapacityRelatedArea extends ContextAwareBaseEntity<CapacityRelatedArea> implements Similarable<CapacityRelatedArea>, IncompleteArea {

	private EventContext delegatingEntityContext;
	private final UndoableValueProperty<String> name;
	private final Area area;
	private boolean completed;
	private boolean isDragged;
	private final boolean consideredInPlanning;

    public CapacityRelatedArea(Area area, String name, boolean completed) {
        this(area, name, completed, true);
    }

    public CapacityRelatedArea(Area area, String name, boolean completed, boolean consideredInPlanning) {
        this(new ID(), area, name, completed, consideredInPlanning);
    }

    public CapacityRelatedArea(ID id, Area area, String name, boolean completed, boolean consideredInPlanning) {
		super(id);
        // The lambda looks up getContext() each time an event fires, so events reach whichever
        // context is set at that moment, not the one present during construction.
        this.delegatingEntityContext = () -> getContext().propertyChanged(this);
        this.name = new UndoableValueProperty<>(delegatingEntityContext, "");

        setName(name);
        // The field starts as false, so constructing with completed=false fires no
        // propertyChanged, while true fires one during construction.
        setCompleted(completed);
        setDragged(false);

        this.area = area;
        this.consideredInPlanning = consideredInPlanning;
        // Only a non-null area is hooked up to forward its change events to this entity's context.
        if (area != null) {
        	this.area.setEventContext(() -> getContext().propertyChanged(this));
        }
    }

    public boolean isConsideredInPlanning(){
        return consideredInPlanning;
    }

    public String getName() {
        return name.getValue();
    }

    public void setName(String name) {
        this.name.setValue(name);
    }

    @Override
    public Area getArea() {
        return area;
    }

    public Map getMap() {
        return getArea().getMap();
    }

    public void setCompleted(boolean completed) {
        if (this.completed == completed) {
            return;
        }

        this.completed = completed;
        getContext().propertyChanged(this);
    }

    @Override
    public boolean isCompleted() {
        return this.completed;
    }

    public boolean isDragged() {
        return this.isDragged;
    }

    public void setDragged(boolean isDragged) {
        // This is a plain field write with no propertyChanged call, unlike setCompleted.
        this.isDragged = isDragged;
    }

    @Override
    public boolean isSimilar(CapacityRelatedArea other) {
        // Similarity looks only at the name and the completion flag, so areas with different
        // geometry or planning flags can still count as similar.
        if (!getName().equals(other.getName())) {
            return false;
        }

        if (isCompleted() != other.isCompleted()) {
            return false;
        }

        return true;
    }

    public int getPointCount() {
        return this.area.getPointCount();
    }

    public LineSegment getClosingLineSegment() {
        return this.area.getClosingLineSegment();
    }

    public Point<Double> getGeometryPoint(int index) {
        return this.area.getGeometryPoint(index);
    }

    public abstract <R> R visit(Visitor<R> visitor);

	public abstract CapacityRelatedArea copyWithId(ID id);

	public interface Visitor<R> {
		R accept(ExclusionArea exclusionArea);

		R accept(UserDefinedArea userDefinedArea);
	}
}
