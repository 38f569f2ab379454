/*
 * Registers itself with the object factory service as the "default" maker of "GranularityTuning"
 * objects and builds each one around its current AlgorithmConfig, whatever name is asked for. In a
 * container the Avalon lifecycle runs service, then configure, then initialize, so the service is
 * present before registration. The one-argument constructor covers direct use by registering at
 * once.
 */
package com.sellenia.tracking;

import com.sellenia.factory.ObjectFactory;
import com.sellenia.factory.ObjectFactoryService;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;

public class GranularityTuningFactory implements ObjectFactory, Initializable, Configurable, Serviceable {
    protected ObjectFactoryService factoryService;
    protected AlgorithmConfig algorithmConfig = new AlgorithmConfig();

    public GranularityTuningFactory() {
    }

    public GranularityTuningFactory(ObjectFactoryService factoryService) {
        this.factoryService = factoryService;
        this.initialize();
    }

    @Override
    public void service(ServiceManager serviceManager) throws ServiceException {
        this.factoryService = (ObjectFactoryService) serviceManager.lookup(ObjectFactoryService.ROLE);
    }

    @Override
    public void initialize() {
        // Needs factoryService to be set first; after the no-argument constructor that means
        // service must already have run.
        this.factoryService.register("GranularityTuning", "default", this);
    }

    @Override
    public Object createObject(String objectName) {
        return new GranularityTuning(this.algorithmConfig);
    }

    @Override
    public void configure(Configuration configuration) throws ConfigurationException {
        Configuration algoConfig = configuration.getChild("algorithm");
        // A fresh AlgorithmConfig replaces the old one rather than changing it, so objects created
        // earlier keep the config they were given.
        this.algorithmConfig = new AlgorithmConfig();
        this.algorithmConfig.configure(algoConfig);
    }
}
