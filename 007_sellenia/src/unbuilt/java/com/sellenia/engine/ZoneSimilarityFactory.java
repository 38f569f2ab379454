/*
 * Object factory that builds GlobalZoneSimilarityVisualization objects, each handed the current
 * RiskThresholdConfig. In the container lifecycle, service looks up the ObjectFactoryService,
 * configure replaces the config, and initialize registers this factory under
 * "GlobalZoneSimilarity" and "default". The one-argument constructor skips the lookup: it stores
 * the given service and registers at once. The createObject parameters string is ignored.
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

public class ZoneSimilarityFactory
    implements ObjectFactory, Initializable, Configurable, Serviceable
{

    private RiskThresholdConfig similarityConfig = new RiskThresholdConfig();
    private ObjectFactoryService factory;
    
    public ZoneSimilarityFactory() {
    }
    
    public ZoneSimilarityFactory(ObjectFactoryService factory) {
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
        factory.register("GlobalZoneSimilarity", "default", this);
    }

    public Object createObject(String parameters) {
        return new GlobalZoneSimilarityVisualization(similarityConfig);
    }

    public void configure(Configuration config) throws ConfigurationException {
        // A new config object on each configure call, so visualizations created earlier keep the
        // config object they were given.
        similarityConfig = new RiskThresholdConfig();
        similarityConfig.configure(config);
    }
}
