package com.sellenia.engine.sdk.event;

/**
 * Device entered or left a map (MAPENTERED, MAPEXITED).
 */
public interface MapEvent extends EngineEvent {
}
