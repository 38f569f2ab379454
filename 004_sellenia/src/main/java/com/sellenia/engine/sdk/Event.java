package com.sellenia.engine.sdk;

/**
 * An event from the engine's event history or from the event stream of an IEventListener.
 */
public interface Event {
}
