/*
 * Applies the base class configuration, then reads an optional "smoothed" flag from the same
 * Avalon configuration, defaulting to true.
 */
package com.sellenia.engine;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

public class SmoothedModelConfigurator extends ConfigurableBase {
  
  boolean smoothed = true;
  
  public SmoothedModelConfigurator() {
    super();
  }

  public void configure(Configuration config) throws ConfigurationException {
    super.configure(config);
    
    Configuration smoothedConfig = config.getChild("smoothed");
    // The current value is passed as the fallback, so a child with no value keeps the flag
    // unchanged.
    smoothed = smoothedConfig.getValueAsBoolean(smoothed);

  }

}
