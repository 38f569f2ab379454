/*
 * Configurable component that applies the base configuration first and then reads one boolean
 * flag, usePropagated, which defaults to true.
 */
package com.sellenia.engine;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

public class PropagatedModelConfig extends ConfigurableBase {
    boolean usePropagated = true;


    public PropagatedModelConfig() {
        super();
    }


    @Override
    public void configure(Configuration configuration) throws ConfigurationException {
        super.configure(configuration);
        Configuration propagatedConfig = configuration.getChild("usePropagated");
        // An absent child element or missing value falls back to the current field value, so
        // leaving it out keeps true.
        usePropagated = propagatedConfig.getValueAsBoolean(usePropagated);
    }
}
