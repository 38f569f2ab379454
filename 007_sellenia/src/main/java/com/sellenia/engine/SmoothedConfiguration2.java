/*
 * Configuration holder with a single smoothed/unsmoothed switch on top of the settings that
 * ConfigurableBase reads.
 */
package com.sellenia.engine;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Configuration that includes a switch for smoothed/unsmoothed quantities.
 */
public class SmoothedConfiguration2 extends ConfigurableBase {
	boolean smoothed = true;

	public SmoothedConfiguration2() {

	}

	@Override
	public void configure(Configuration conf) throws ConfigurationException {
		super.configure(conf);
		// Reads the smoothed child element; if the element or its value is absent, the current
		// value is kept, so with no element smoothed stays true.
		smoothed = conf.getChild("smoothed").getValueAsBoolean(smoothed);
	}
}
