/*
 * Dispatches an entity to the action registered for its class, with actions registered through
 * chained calls of the form on(type).then(action).
 */
package com.sellenia.sitesurvey.ui.clipboard;

import com.sellenia.survey.model.entity.BaseEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BaseEntityVisitor implements Consumer<BaseEntity> {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseEntityVisitor.class);

    /**
     * Keyed by exact class; registering the same class again replaces the earlier action.
     */
    Map<Class<?>, Consumer<BaseEntity>> consumerMap = new HashMap<>();

    public <T> Acceptor<BaseEntity, T> on(Class<T> clazz) {
        return new Acceptor<>(this, clazz);
    }

    @Override
    public void accept(BaseEntity baseEntity) {
        // The lookup uses getClass, so an action registered for a superclass or an interface is
        // never used for a subclass instance; such entities only log a warning.
        if (consumerMap.get(baseEntity.getClass()) == null) {
            LOGGER.warn("No actions were found for class " + baseEntity.getClass());
        } else {
            consumerMap.get(baseEntity.getClass()).accept(baseEntity);
        }
    }

    static class Acceptor<Entity, T> {
        Acceptor(BaseEntityVisitor visitor, Class<T> clazz) {
            this.visitor = visitor;
            this.clazz = clazz;
        }

        public BaseEntityVisitor then(Consumer<BaseEntity> consumer) {
            visitor.consumerMap.put(clazz, consumer);
            return visitor;
        }

        private final BaseEntityVisitor visitor;
        private final Class<T> clazz;
    }
}
