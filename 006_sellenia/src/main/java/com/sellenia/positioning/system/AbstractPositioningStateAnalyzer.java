// Written from its callers (006 tracking: MapStateAnalyzer): no part holds it.
package com.sellenia.positioning.system;

/**
 * Base class of the positioning state analyzers.
 */
public abstract class AbstractPositioningStateAnalyzer implements PositioningStateAnalyzer {
}
