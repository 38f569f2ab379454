/*
 * Holds two settings read from an Avalon configuration: whether NA probabilities are learned and a
 * prior NA weight. Each key that is missing keeps the field's current value, so the initializers,
 * true and 100, act as defaults.
 */
package com.sellenia.tracking;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

public class NaProbabilityConfiguration
  implements Configurable
{
  boolean learnNaProbabilities = true;
  float priorNaWeight = 100.0F;

  public void configure(Configuration config) throws ConfigurationException {
    this.learnNaProbabilities = config.getChild("learnNaProbabilites").getValueAsBoolean(this.learnNaProbabilities);

    this.priorNaWeight = config.getChild("priorNaWeight").getValueAsFloat(this.priorNaWeight);
  }
}
