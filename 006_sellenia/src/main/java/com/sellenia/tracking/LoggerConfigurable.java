package com.sellenia.tracking;

import org.apache.log4j.Logger;

/**
 * For components that take a log4j Logger from outside.
 */
public interface LoggerConfigurable {
    void setLogger(Logger logger);
}
