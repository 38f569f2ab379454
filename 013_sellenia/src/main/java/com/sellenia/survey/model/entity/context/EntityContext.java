package com.sellenia.survey.model.entity.context;

/**
 * Where an entity reports its changes (its repository). Changes between incrementBatchChange and
 * the matching decrementBatchChange are reported once, together.
 */
public interface EntityContext<T> {

    void propertyChanged(T entity);

    void propertyChanged(T entity, String propertyName);

    void incrementBatchChange();

    void decrementBatchChange();

    void remove(T entity);
}
