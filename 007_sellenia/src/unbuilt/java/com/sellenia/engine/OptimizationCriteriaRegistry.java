/*
 * Registry of optimization criteria configurations keyed by name, filled from the
 * optimizationCriteriaConfiguration children of a configuration element.
 */
package com.sellenia.engine;

import java.util.Hashtable;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

class OptimizationCriteriaRegistry {
	Hashtable configurations = new Hashtable();

	public void loadConfigurations(Configuration configuration)
			throws ConfigurationException {
		Configuration[] configurationArray = configuration
				.getChildren("optimizationCriteriaConfiguration");
		// Each child needs a name attribute or getAttribute throws; a repeated name replaces the
		// earlier entry, because Hashtable put overwrites.
		for (int i = 0; i < configurationArray.length; i++) {
			String name = configurationArray[i].getAttribute("name");
			if (PlanningManagerImpl.logger.isDebugEnabled())
				PlanningManagerImpl.logger.debug("Found OC configuration:" + name);
			configurations.put(name, new OptimizationCriteriaConfig(
					configurationArray[i]));
		}
	}
}
