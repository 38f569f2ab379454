package com.sellenia.tracking;

import com.sellenia.positioning.system.PositioningStateAnalyzer;

/**
 * Extends PositioningStateAnalyzer
 */
public interface ExtendedStateAnalyzer extends PositioningStateAnalyzer {

}
