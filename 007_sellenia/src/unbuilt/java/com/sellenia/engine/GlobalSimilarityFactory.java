/*
 * Registers itself with an object factory service as the "default" producer of "GlobalSimilarity"
 * and hands out global similarity calculators built from its current RiskConfiguration. A
 * container-built instance needs service, then initialize, to be called. The one-argument
 * constructor registers at once. configure swaps in a freshly configured RiskConfiguration rather
 * than changing the existing object, so calculators created earlier are unaffected by it.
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

public class GlobalSimilarityFactory implements ObjectFactory, Initializable,
        Configurable, Serviceable {

    /**
     * Default settings, used whenever configure has not run before createObject.
     */
    private RiskConfiguration settings = new RiskConfiguration();

    private ObjectFactoryService factoryService;

    public GlobalSimilarityFactory() {
    }

    public GlobalSimilarityFactory(ObjectFactoryService factoryService) {
        this.factoryService = factoryService;

        initialize();
    }

    public void service(ServiceManager serviceManager) throws ServiceException {
        this.factoryService = (ObjectFactoryService) serviceManager
                .lookup(ObjectFactoryService.ROLE);
    }

    /**
     * Requires factoryService to be set already, by service or by the one-argument constructor.
     */
    public void initialize() {
        factoryService.register("GlobalSimilarity", "default", this);
    }

    /**
     * The name is ignored; each call builds a new calculator that shares the current settings
     * object.
     */
    public Object createObject(String name) {
        return new GlobalSimilarityCalculator(settings);
    }

    public void configure(Configuration configuration) throws ConfigurationException {
        settings = new RiskConfiguration();

        settings.configure(configuration);
    }
}
