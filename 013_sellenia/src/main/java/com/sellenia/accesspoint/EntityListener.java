/*
 * Turns every add, remove or update event from a repository, single or batched, into one
 * state-updated notification on the floor service's update support. Listeners registered there
 * re-check floors after any change.
 */
package com.sellenia.accesspoint;

import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

class EntityListener implements RepositoryListener {
    final FloorService floorService;

    EntityListener(FloorService floorService) {
        this.floorService = floorService;
    }

    public void entityAdded(Entity entity) {
        floorService.updateSupport.stateUpdated();
    }

    public void elementsAdded(List list) {
        floorService.updateSupport.stateUpdated();
    }

    public void entityRemoved(Entity entity) {
        floorService.updateSupport.stateUpdated();
    }

    public void elementsRemoved(List list) {
        floorService.updateSupport.stateUpdated();
    }

    public void entityUpdated(Entity entity, String name) {
        floorService.updateSupport.stateUpdated();
    }

    public void elementsUpdated(List list, String name) {
        floorService.updateSupport.stateUpdated();
    }

    /**
     * The untyped callbacks cast to Entity and delegate to the entity methods; an element that is
     * not an Entity throws ClassCastException.
     */
    @Override
    public void elementUpdated(Object o, String name) {
        entityUpdated((Entity) o, name);
    }

    @Override
    public void elementRemoved(Object o) {
        entityRemoved((Entity) o);
    }

    @Override
    public void elementAdded(Object o) {
        entityAdded((Entity) o);
    }
}
