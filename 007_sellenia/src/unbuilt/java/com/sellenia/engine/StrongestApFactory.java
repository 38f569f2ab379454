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

public class StrongestApFactory implements ObjectFactory, Initializable, Configurable, Serviceable {
    private SmoothedCoverageConfigurator config;
    private ObjectFactoryService factoryService;

    public StrongestApFactory() {
        config = new SmoothedCoverageConfigurator();
    }
    /**
     * Registers at once. With the no-arg constructor, the container must call service before
     * initialize, otherwise factoryService is null there.
     */
    public StrongestApFactory(ObjectFactoryService service) {
        config = new SmoothedCoverageConfigurator();
        this.factoryService = service;
        initialize();
    }
    public void service(ServiceManager parameters) throws ServiceException {
        factoryService = (ObjectFactoryService)parameters.lookup(ObjectFactoryService.ROLE);
    }
    public void initialize() {
        factoryService.register("StrongestAP", "default", this);
    }
    /**
     * The parameter is unused, and each visualisation is given the configuration current at
     * creation.
     */
    public Object createObject(String parameter) {
        return new StrongestAccessPointVisualisation(config);
    }
    public void configure(Configuration configuration) throws ConfigurationException {
        // Replaces the configuration object rather than mutating it, so visualisations built
        // earlier keep their old settings.
        config = new SmoothedCoverageConfigurator();
        config.configure(configuration);
    }
}
