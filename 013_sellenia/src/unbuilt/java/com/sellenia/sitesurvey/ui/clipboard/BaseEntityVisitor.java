/*
 * Passes each entity to a consumer registered for its class, and logs a warning instead of failing
 * when none is registered.
 */
package com.sellenia.sitesurvey.ui.clipboard;

import com.sellenia.survey.model.entity.BaseEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

class BaseEntityVisitor implements Consumer<BaseEntity> {

    private static final Logger LOGGER = Logger.getLogger(BaseEntityVisitor.class);
    Map<Class<?>, Consumer<BaseEntity>> consumerMap = new HashMap<>();

    public  <T> Acceptor<BaseEntity, T> on(Class<T> classScope) {
        return new Acceptor<>(this, classScope);
    }

    @Override
    public void accept(BaseEntity entity) {
        // The lookup uses the exact runtime class, so a consumer stored under a superclass or
        // interface does not match subclasses.
        if (consumerMap.get(entity.getClass()) == null) {
            LOGGER.warn("No actions were found for class " + entity.getClass());
        }
        else {
            consumerMap.get(entity.getClass()).accept(entity);
        }
    }
}
