package com.sellenia.commons.event;

/**
 * Told the new value when something it listens to changes.
 */
public interface PushUpdateListener<T> {

    void updated(T value);
}
