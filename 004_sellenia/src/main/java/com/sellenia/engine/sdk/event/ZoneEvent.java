package com.sellenia.engine.sdk.event;

/**
 * Device entered or left a zone (ZONEENTERED, ZONEEXITED).
 */
public interface ZoneEvent extends EngineEvent {
}
