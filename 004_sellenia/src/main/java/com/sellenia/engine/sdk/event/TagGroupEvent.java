package com.sellenia.engine.sdk.event;

/**
 * A tag group was created, changed or deleted (TAGGROUPCHANGED).
 */
public interface TagGroupEvent extends EngineEvent {
}
