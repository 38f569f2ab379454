// Written from its callers (GranularityTuningFactory, GranularityTuning): no part holds it.
package com.sellenia.tracking;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Granularity tuning parameters: the shortest and longest rail part, in metres.
 */
public class AlgorithmConfig implements Configurable {
    double minPartLength = 0.5;

    double maxPartLength = 2.0;

    /**
     * Reads the min and max attributes of the granularity child; absent ones keep the current
     * value.
     */
    public void configure(Configuration config) throws ConfigurationException {
        Configuration child = config.getChild("granularity");
        this.minPartLength = child.getAttributeAsDouble("min", this.minPartLength);
        this.maxPartLength = child.getAttributeAsDouble("max", this.maxPartLength);
    }
}
