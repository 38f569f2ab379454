package com.sellenia.tracking;

import com.sellenia.positioning.system.PositioningState;

import org.apache.log4j.Logger;

/**
 * Records positioning states together with the time of their update.
 * 
 */
public interface StateTimestampTracker {
    /**
     * Outputs useful debugging information about this history object.
     * 
     * @param logger
     *            receives the log message.
     */
	void logDiagnostics(Logger logger);

	/**
	 * @return timestamp of the most recent update
	 */
	long getTime();

	/**
	 * Records a state into this history object.
	 * 
	 * @param targetState2
	 *            a result of interest.
	 * @param now
	 *            a time measurement of some sort.
	 */
	void recordState(PositioningState targetState2, long now);
}
