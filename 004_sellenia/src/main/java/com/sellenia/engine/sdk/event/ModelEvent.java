package com.sellenia.engine.sdk.event;

/**
 * The active model changed.
 */
public interface ModelEvent extends EngineEvent {
}
