package com.sellenia.engine.sdk;

/**
 * The location of the device an Event is about.
 */
public interface Location {
}
