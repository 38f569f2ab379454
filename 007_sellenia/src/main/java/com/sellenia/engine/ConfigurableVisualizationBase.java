/*
 * Configurable base for visualizations whose configure step only passes the configuration on to
 * ConfigurableBase.
 */
package com.sellenia.engine;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

public class ConfigurableVisualizationBase extends ConfigurableBase {

	public void configure(Configuration config) throws ConfigurationException {
		super.configure(config);
	}

}
