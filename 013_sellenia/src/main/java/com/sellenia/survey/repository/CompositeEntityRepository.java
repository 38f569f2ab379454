package com.sellenia.survey.repository;

import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.model.entity.ID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Looks entities up over several repositories, each holding one kind of them.
 */
public class CompositeEntityRepository<T extends Entity> {

    private final List<EntityRepository<? extends T>> repositories;

    public CompositeEntityRepository(List<? extends EntityRepository<? extends T>> repositories) {
        this.repositories = Collections.unmodifiableList(new ArrayList<>(repositories));
    }

    /**
     * @return the entity of that id from the first repository that holds it, null if none does
     */
    public T get(ID id) {
        for (EntityRepository<? extends T> repository : repositories) {
            T entity = repository.get(id);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }
}
