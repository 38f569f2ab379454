/*
 * Settings object for hypothesis calculators that adds no options of its own; configure hands the
 * whole configuration to ConfigurableBase unchanged.
 */
package com.sellenia.engine;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Configurable settings for hypothesis calculators.
 *
 */
public class ConfigurableCalculatorSettings extends ConfigurableBase
{
    /* (non-Javadoc)
     * @see org.apache.avalon.framework.configuration.Configurable#configure(org.apache.avalon.framework.configuration.Configuration)
     */
    public void configure(Configuration conf) throws ConfigurationException
    {
        super.configure( conf );
    }

}
