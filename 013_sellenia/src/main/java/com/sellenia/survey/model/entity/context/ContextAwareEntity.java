package com.sellenia.survey.model.entity.context;

import com.sellenia.survey.model.entity.Entity;

/**
 * An entity that reports its changes to the context (repository) it is in.
 */
public interface ContextAwareEntity<T> extends Entity {

    void setContext(EntityContext<T> context);

    EntityContext<T> getContext();
}
