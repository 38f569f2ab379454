/*
 * Configurable that reads exactly the same two settings as its parent, because configure only
 * hands over to it.
 */
package com.sellenia.engine;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

public class ConfigurableStrategy extends ConfigurableBase {

    /* (non-Javadoc)
     * @see org.apache.avalon.framework.configuration.Configurable#configure(org.apache.avalon.framework.configuration.Configuration)
     */
    @Override
    public void configure(Configuration configuration) throws ConfigurationException {
        // Without this call both settings would stay at their defaults.
        super.configure(configuration);
    }
}
