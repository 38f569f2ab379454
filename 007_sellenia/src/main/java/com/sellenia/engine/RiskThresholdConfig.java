/*
 * Adds a posterior risk threshold to the base configurable settings.
 */
package com.sellenia.engine;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

public class RiskThresholdConfig extends ConfigurableBase
{
    private float posteriorRiskThreshold = 0.2f;
    public void configure(Configuration config) throws ConfigurationException
    {
        super.configure(config);
        // An absent child resets the value to 0.2 rather than keeping the current one, even after
        // an earlier configure set something else.
        posteriorRiskThreshold = config
            .getChild("posteriorRiskThreshold").getValueAsFloat(0.2f);
    }
    public float getPosteriorRiskThreshold()
    {
        return posteriorRiskThreshold;
    }
}
