/*
 * Object factory registered under "DominantSignalOverlapVisualization" with hint "default". It
 * builds a DominantSignalOverlapVisualization from whatever PosteriorRiskConfiguration it holds at
 * that moment. The configuration starts as a default instance and is replaced when configure runs.
 * Service must run before initialize; the one-argument constructor does both.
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

public class DominantSignalOverlayFactory implements ObjectFactory,
        Initializable, Configurable, Serviceable {

    private PosteriorRiskConfiguration config = new PosteriorRiskConfiguration();

    private ObjectFactoryService factoryService;

    public DominantSignalOverlayFactory() {
    }

    public DominantSignalOverlayFactory(ObjectFactoryService service) {
        this.factoryService = service;
        // Registration reads factoryService, so it is assigned first.
        initialize();
    }

    public void service(ServiceManager serviceManager) throws ServiceException {
        factoryService = (ObjectFactoryService) serviceManager
                .lookup(ObjectFactoryService.ROLE);
    }

    public void initialize() {
        factoryService.register("DominantSignalOverlapVisualization", "default", this);
    }

    public Object createObject(String roleHint) {
        // Every visualization is passed the config instance held at call time, so ones created
        // before configure receive the default one.
        return new DominantSignalOverlapVisualization(config);
    }

    public void configure(Configuration config) throws ConfigurationException {
        // A new configuration object replaces the old one instead of reconfiguring it, so objects
        // already handed the old one keep that reference.
        this.config = new PosteriorRiskConfiguration();
        this.config.configure(config);
    }
}
