package com.sellenia.survey.model.entity;

/**
 * An object that reports its changes to an event context.
 */
public interface EventContextAware {

    void setEventContext(EventContext context);
}
