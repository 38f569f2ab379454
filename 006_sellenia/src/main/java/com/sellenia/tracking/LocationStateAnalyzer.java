/*
 * Subtype of PositioningStateAnalyzer that declares no members of its own.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.system.PositioningStateAnalyzer;

public interface LocationStateAnalyzer extends PositioningStateAnalyzer {

}
