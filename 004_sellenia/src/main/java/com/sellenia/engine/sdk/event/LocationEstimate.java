package com.sellenia.engine.sdk.event;

/**
 * The estimated location of the device an event is about.
 */
public interface LocationEstimate {
}
