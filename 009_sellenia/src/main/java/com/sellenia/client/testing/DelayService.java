package com.sellenia.client.testing;

import com.domainlanguage.time.TimePoint;

/**
 * Blocks the caller until a point in time.
 */
public interface DelayService {

    void waitUntil(TimePoint time) throws InterruptedException;
}
