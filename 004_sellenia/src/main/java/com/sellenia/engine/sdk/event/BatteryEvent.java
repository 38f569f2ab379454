package com.sellenia.engine.sdk.event;

/**
 * Battery level of a device went low or high.
 */
public interface BatteryEvent extends EngineEvent {
}
