/*
 * BaseObject subclass with a public no-argument constructor whose configure just delegates to the
 * superclass.
 */
package com.sellenia.engine;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

public class ConfigurableComponent 
	extends BaseObject
{
    
    public ConfigurableComponent() {
    }

    @Override
    public void configure(Configuration config) throws ConfigurationException {
        super.configure(config);
    }

}
