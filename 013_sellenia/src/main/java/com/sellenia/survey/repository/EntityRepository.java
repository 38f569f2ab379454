package com.sellenia.survey.repository;

import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.model.entity.ID;

import java.util.List;
import java.util.Set;

/**
 * Repository of entities, found by id. It remembers the ids of removed entities until
 * clearDeletedElements, so that a save can mark them deleted.
 */
public interface EntityRepository<T extends Entity> extends Repository<T> {

    T get(ID id);

    void entityUpdated(T entity);

    void entityUpdated(T entity, String propertyName);

    void entitiesUpdated(List<T> entities);

    /**
     * Ids of the removed entities that are instances of the given class.
     */
    Set<ID> deleted(Class<?> entityClass);

    /**
     * Records the id of an entity of the given class as deleted without it having been here.
     */
    void addDeleted(Class<?> entityClass, ID id);

    void clearDeletedElements();
}
