/*
 * Reads an optional boolean "smoothed" child from an Avalon configuration after the base class has
 * configured itself, and keeps true when the child has no value.
 */
package com.sellenia.engine;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

public class SmoothingConfig2 extends ConfigurableBase 
{
	boolean smoothed = true;
	
	@Override
	public void configure(Configuration cfg) throws ConfigurationException {
		super.configure(cfg);
		this.smoothed = cfg.getChild("smoothed").getValueAsBoolean(this.smoothed);
	}
}
