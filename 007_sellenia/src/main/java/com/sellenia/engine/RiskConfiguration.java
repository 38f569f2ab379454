package com.sellenia.engine;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

public class RiskConfiguration extends ConfigurableBase {
    /**
     * 0.2 applies both before configure runs and when the configuration has no
     * posteriorRiskThreshold value, so keep the two defaults equal.
     */
    private float posteriorRiskThreshold = 0.2F;

    @Override
    public void configure(Configuration configuration) throws ConfigurationException {
        super.configure(configuration);
        posteriorRiskThreshold = configuration.getChild("posteriorRiskThreshold")
                                 .getValueAsFloat(0.2F);
    }
    public float getPosteriorRiskThreshold() {
        return posteriorRiskThreshold;
    }
}
