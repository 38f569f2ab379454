/*
 * Configuration that adds a smoothed flag, true by default, on top of the settings read by
 * ConfigurableBase.
 */
package com.sellenia.engine;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

public class SmoothedConfiguration extends ConfigurableBase {
    
    boolean smoothed = true;
    
    public void configure(Configuration config) throws ConfigurationException {
        super.configure(config);
        // The current value is the fallback, so a missing or unreadable smoothed child leaves it
        // true.
        smoothed = config.getChild("smoothed").getValueAsBoolean(smoothed);
    }
}
