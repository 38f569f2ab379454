package com.sellenia.engine.sdk.event;

/**
 * Attributes of a device changed (ATTRIBUTESCHANGED).
 */
public interface DeviceInfoEvent extends EngineEvent {
}
