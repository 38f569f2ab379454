package com.sellenia.planning.ess.system.impl;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

/**
 * Holds no settings. configure accepts any configuration and changes nothing.
 */
class DefaultApPlacementAdjustmentService$Setup {
    
    public void configure(
        final Configuration pConfiguration)
        throws ConfigurationException {
    }
    
}
