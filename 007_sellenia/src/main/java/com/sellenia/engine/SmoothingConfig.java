/*
 * Adds a smoothed flag, true by default, to the base configurable settings.
 */
package com.sellenia.engine;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

public class SmoothingConfig extends ConfigurableBase
{
    boolean smoothed = true;

    public void configure(Configuration configuration)
        throws ConfigurationException
    {
        super.configure(configuration);
        // A missing child keeps the current value, so the default or an earlier setting survives
        // reconfiguration.
        smoothed = configuration.getChild("smoothed").getValueAsBoolean(smoothed);
    }
}
