/*
 * Configuration holder with no settings beyond ConfigurableBase; configure forwards the Avalon
 * configuration to the superclass unchanged.
 */
package com.sellenia.engine;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

public class SimpleConfiguration extends ConfigurableBase {

	public SimpleConfiguration() {

	}

	@Override
	public void configure(Configuration conf) throws ConfigurationException {
		super.configure(conf);
	}
}
