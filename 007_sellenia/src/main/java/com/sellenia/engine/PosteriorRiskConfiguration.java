/*
 * Configuration holder that carries a posterior risk threshold, defaulting to 0.2, next to the
 * settings that ConfigurableBase reads.
 */
package com.sellenia.engine;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Configuration for posterior risk.
 * 
 */
public class PosteriorRiskConfiguration extends ConfigurableBase {

	/**
	 * Starts at 0.2 when the holder is constructed.
	 */
	private float posteriorRiskThreshold = 0.2f;

	public PosteriorRiskConfiguration() {

	}

	@Override
	public void configure(Configuration conf) throws ConfigurationException {
		super.configure(conf);
		conf.getChild("posteriorRiskThreshold").getValueAsFloat(
				this.posteriorRiskThreshold);
	}
}
