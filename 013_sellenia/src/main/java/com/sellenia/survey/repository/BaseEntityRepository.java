/*
 * Every add or remove first updates the id map, the deleted record and the entity status. It then
 * calls the base method, which stores the element and notifies listeners. The deleted record maps
 * each id to its class, in the order the ids were marked. deleted(Class) can then return the ids
 * of a type and its subtypes. Re-adding an entity drops its id from the record. Update events go
 * straight to the base class's update support.
 */
package com.sellenia.survey.repository;

import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.StatusUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Repository of entities found by id. Adding sets an entity's status as added, removing marks it
 * deleted and keeps its id (with its class) until clearDeletedElements.
 */
public class BaseEntityRepository<T extends Entity> extends BaseRepository<T> implements EntityRepository<T> {

    private final Map<ID, T> byId = new HashMap<>();
    private final Map<ID, Class<?>> deleted = new LinkedHashMap<>();

    @Override
    public void add(T element) {
        byId.put(element.getId(), element);
        deleted.remove(element.getId());
        StatusUtil.entityAddedToRepo(element);
        super.add(element);
    }

    @Override
    public void addAll(List<T> elements) {
        for (T each : elements) {
            byId.put(each.getId(), each);
            deleted.remove(each.getId());
            StatusUtil.entityAddedToRepo(each);
        }
        super.addAll(elements);
    }

    @Override
    public void remove(T element) {
        // Only an entity held under its id is marked deleted. Removing an unknown or already
        // removed entity leaves its status and the deleted record alone. The base remove is still
        // called.
        if (byId.remove(element.getId()) != null) {
            markDeleted(element);
        }
        super.remove(element);
    }

    @Override
    public void removeAll(List<T> elements) {
        for (T each : elements) {
            if (byId.remove(each.getId()) != null) {
                markDeleted(each);
            }
        }
        super.removeAll(elements);
    }

    @Override
    public void clear() {
        // listAll is read before byId and the base list are cleared, so every held entity is
        // marked deleted first. The base clear then fires one bulk removal event.
        for (T each : listAll()) {
            markDeleted(each);
        }
        byId.clear();
        super.clear();
    }

    private void markDeleted(T element) {
        StatusUtil.entityDeletedFromRepo(element);
        deleted.put(element.getId(), element.getClass());
    }

    @Override
    public T get(ID id) {
        return byId.get(id);
    }

    @Override
    public void addDeleted(Class<?> entityClass, ID id) {
        deleted.put(id, entityClass);
    }

    @Override
    public void entityUpdated(T entity) {
        getUpdateSupport().elementUpdated(entity, null);
    }

    @Override
    public void entityUpdated(T entity, String propertyName) {
        getUpdateSupport().elementUpdated(entity, propertyName);
    }

    @Override
    public void entitiesUpdated(List<T> entities) {
        getUpdateSupport().elementsUpdated(entities, null);
    }

    @Override
    public Set<ID> deleted(Class<?> entityClass) {
        Set<ID> result = new LinkedHashSet<>();
        deleted.forEach((id, cls) -> {
            // isAssignableFrom also matches subclasses and implementing classes. So asking for a
            // supertype returns the recorded ids of all its subtypes too.
            if (entityClass.isAssignableFrom(cls)) {
                result.add(id);
            }
        });
        return result;
    }

    @Override
    public void clearDeletedElements() {
        deleted.clear();
    }
}
