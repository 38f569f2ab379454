/*
 * Registers itself with the object factory service under the type "supportedTechnology" and name
 * "default", and builds a SupportedTechnologyVisualization around the current settings on each
 * request. Inside the Avalon container, service, configure and initialize run in that order. The
 * second constructor instead takes the service directly, registers at once and keeps the default
 * settings.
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

public class SupportedTechnologyFactory implements ObjectFactory, Initializable, Configurable, Serviceable {

    private SmoothedConfiguration technologySettings;
    
    private ObjectFactoryService factoryService;
    
    public SupportedTechnologyFactory() {
        technologySettings = new SmoothedConfiguration();
    }
    
    public SupportedTechnologyFactory(ObjectFactoryService factoryService) {
        this.technologySettings = new SmoothedConfiguration();
        this.factoryService = factoryService;
        initialize();
    }
    /* (non-Javadoc)
     * @see org.apache.avalon.framework.service.Serviceable#service(org.apache.avalon.framework.service.ServiceManager)
     */
    public void service(ServiceManager manager) throws ServiceException {
        this.factoryService = (ObjectFactoryService) manager.lookup(ObjectFactoryService.ROLE);
    }
    
    public void initialize() {
        // Needs factoryService, which is set by service or by the second constructor; without it
        // this throws NullPointerException.
        factoryService.register("supportedTechnology", "default", this);
    }
    
    public Object createObject(String type) {
        // The type argument is ignored; every call makes a new visualization given the current
        // settings instance.
        SupportedTechnologyVisualization visualization = new SupportedTechnologyVisualization(this.technologySettings);
        return visualization;
    }

    public void configure(Configuration configuration) throws ConfigurationException {
        // A new settings object replaces the old one, so visualizations made earlier keep the
        // instance they were handed.
        this.technologySettings = new SmoothedConfiguration();
        this.technologySettings.configure(configuration);
    }

}
