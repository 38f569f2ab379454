/*
 * Reads the length of the time window from configuration and falls back to 1000.
 */
package com.sellenia.tracking;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;

/**
 * Holds time window definition parameters.
 * 
 */
public class TimeWindowConfig implements Configurable {
    long timeWindow = 1000L;

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.apache.avalon.framework.configuration.Configurable#configure(org.apache
     * .avalon.framework.configuration.Configuration)
     */
    public void configure(Configuration config) {
        // getValueAsLong returns the default passed to it when the child is missing or is not a
        // number, so an absent element keeps the current value.
        this.timeWindow = config.getChild("timeWindow").getValueAsLong(
                this.timeWindow);
    }
}
