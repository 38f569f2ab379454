// Written from its callers (TargetState2, LoggableSource, PositionTracker, SignalVectorizer): no part holds it.
package com.sellenia.tracking;

import org.apache.log4j.Logger;

/**
 * The tracking filter's estimate of one target, as kept in TargetState2.
 */
public interface TargetEstimate {

    void log(Logger logger);
}
