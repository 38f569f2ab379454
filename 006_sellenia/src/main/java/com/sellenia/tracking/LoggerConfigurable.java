package com.sellenia.tracking;

import org.apache.log4j.Logger;

/**
 * For components that write their state to a log4j Logger.
 */
public interface LoggerConfigurable {
    void logState(Logger logger);
}
