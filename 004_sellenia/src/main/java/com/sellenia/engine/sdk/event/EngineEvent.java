package com.sellenia.engine.sdk.event;

/**
 * An event from the engine's event stream.
 */
public interface EngineEvent {
}
