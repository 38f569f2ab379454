// Written from its callers (006 tracking: PositioningCounters, TargetState2): no part holds it.
package com.sellenia.positioning.system;

/**
 * Statistics of one target's positioning.
 */
public interface PositioningStatistics {
}
