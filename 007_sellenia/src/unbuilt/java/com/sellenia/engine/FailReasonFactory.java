/*
 * Object factory that builds FailReasonVisualization objects, each handed the current
 * ConfigurableCalculatorSettings. In the container lifecycle, service looks up the
 * ObjectFactoryService, configure replaces the settings, and initialize registers this factory
 * under "failReason" and "default". The one-argument constructor skips the lookup: it stores the
 * given service and registers at once. The createObject parameters string is ignored.
 */
package com.sellenia.engine;

import com.sellenia.factory.ObjectFactory;
import com.sellenia.factory.ObjectFactoryService;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;

public class FailReasonFactory
    implements ObjectFactory, Initializable, Configurable, Serviceable {

    private ConfigurableCalculatorSettings settings = new ConfigurableCalculatorSettings();
    private ObjectFactoryService factory;
    
    public FailReasonFactory() {
    }
    
    public FailReasonFactory(ObjectFactoryService factory) {
        this.factory = factory;
        initialize();
    }

    public void service(ServiceManager service) throws ServiceException {
        factory = (ObjectFactoryService) service.lookup(ObjectFactoryService.ROLE);
    }

    /**
     * Needs factory to be set first, by service or by the one-argument constructor; with the
     * no-argument constructor alone it is still null here.
     */
    public void initialize() {
        factory.register ("failReason", "default", this);
    }

    public Object createObject(String parameters) {
        return new FailReasonVisualization(settings);
    }

    public void configure(Configuration config) throws ConfigurationException {
        // A new settings object on each configure call, so visualizations created earlier keep the
        // settings object they were given.
        settings = new ConfigurableCalculatorSettings();
        settings.configure(config);
    }
}
