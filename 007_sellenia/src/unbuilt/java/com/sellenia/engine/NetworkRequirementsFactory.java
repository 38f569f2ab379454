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

public class NetworkRequirementsFactory implements ObjectFactory, Initializable, Configurable, Serviceable {
    private SimpleConfiguration config;
    private ObjectFactoryService factoryService;

    public NetworkRequirementsFactory() {
        config = new SimpleConfiguration();
    }
    /**
     * Registers straight away. The no-arg form depends on service running before initialize,
     * otherwise initialize throws NullPointerException.
     */
    public NetworkRequirementsFactory(ObjectFactoryService service) {
        config = new SimpleConfiguration();
        this.factoryService = service;
        initialize();
    }
    public void service(ServiceManager parameters) throws ServiceException {
        factoryService = (ObjectFactoryService)parameters.lookup(ObjectFactoryService.ROLE);
    }
    public void initialize() {
        factoryService.register("networkRequirements", "default", this);
    }
    /**
     * The parameter has no effect. All visualisations share the configuration instance current
     * when they are created.
     */
    public Object createObject(String parameter) {
        return new NetworkRequirementsVisualisation(config);
    }
    public void configure(Configuration configuration) throws ConfigurationException {
        // A new configuration object is built each time, so visualisations created before this
        // call keep the previous one.
        config = new SimpleConfiguration();
        config.configure(configuration);
    }
}
