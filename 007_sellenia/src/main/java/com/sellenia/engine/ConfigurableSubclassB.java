/*
 * Subclass of ConfigurableBase whose configure override just calls the base, so configuration
 * behaves as in ConfigurableBase.
 */
package com.sellenia.engine;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

public class ConfigurableSubclassB extends ConfigurableBase
{
    @Override
    public void configure(Configuration config) throws ConfigurationException {
        super.configure(config);
    }
}
