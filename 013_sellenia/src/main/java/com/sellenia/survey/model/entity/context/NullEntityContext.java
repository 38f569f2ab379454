package com.sellenia.survey.model.entity.context;

/**
 * Context of an entity that is in no repository: changes go nowhere.
 */
public final class NullEntityContext<T> implements EntityContext<T> {

    @SuppressWarnings("rawtypes")
    private static final NullEntityContext INSTANCE = new NullEntityContext();

    private NullEntityContext() {
    }

    @SuppressWarnings("unchecked")
    public static <T> EntityContext<T> getInstance() {
        return INSTANCE;
    }

    @Override
    public void propertyChanged(T entity) {
        // nothing
    }

    @Override
    public void propertyChanged(T entity, String propertyName) {
        // nothing
    }

    @Override
    public void incrementBatchChange() {
        // nothing
    }

    @Override
    public void decrementBatchChange() {
        // nothing
    }

    @Override
    public void remove(T entity) {
        // nothing
    }
}
