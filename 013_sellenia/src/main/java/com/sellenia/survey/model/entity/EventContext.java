package com.sellenia.survey.model.entity;

/**
 * Told when a part of the object that holds it changed.
 */
public interface EventContext {

    void partUpdated();
}
