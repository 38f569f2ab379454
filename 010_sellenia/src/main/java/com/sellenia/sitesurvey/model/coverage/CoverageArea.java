/*
 * Wraps a map Area as an entity with a completed flag, and reports any change inside the area to
 * this entity's context as a property change of the coverage area itself. The area object is fixed
 * for the entity's lifetime.
 */
package com.sellenia.sitesurvey.model.coverage;

import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.Map;

public class CoverageArea extends ContextAwareBaseEntity<CoverageArea> {

    private final Area area;
    private boolean completed;

    /**
     * Each call creates a fresh ID, so two areas built this way never share an identity.
     */
    public CoverageArea(Area area, boolean completed) {
        this(new ID(), area, completed);
    }

    public CoverageArea(ID id, Area area, boolean completed) {
        super(id);
        this.area = area;
        this.completed = completed;
        // getContext() is read when each event fires, not here, so a context attached after
        // construction still receives area updates.
        this.area.setEventContext(new EventContext() {
            @Override
            public void partUpdated() {
                CoverageArea.this.getContext().propertyChanged(CoverageArea.this);
            }
        });
    }

    /**
     * An area created without a flag counts as completed.
     */
    public CoverageArea(Area area) {
        this(area, true);
    }

    public Area getArea() {
        return area;
    }

    public Map getMap() {
        return getArea().getMap();
    }

    /**
     * Unlike edits to the area, changing this flag sends nothing to the context.
     */
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isCompleted() {
        return this.completed;
    }
}
