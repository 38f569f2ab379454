/*
 * Registers itself with an ObjectFactoryService as the "default" maker of "MapEventCreator"
 * objects, which are MapStateAnalyzer instances built around a MapAnalysisConfig and given the
 * factory service. A container calls service to look up the factory service, configure to load
 * settings from the "mapEvents" child of the "algorithm" element, and initialize to register. The
 * one-argument constructor sets the service and registers at once.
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

public class MapEventCreatorFactory
    implements ObjectFactory, Initializable, Configurable, Serviceable
{
    protected ObjectFactoryService objectFactoryService;
    protected MapAnalysisConfig mapEventSettings;
    
    public MapEventCreatorFactory() {
        mapEventSettings = new MapAnalysisConfig();
    }

    public MapEventCreatorFactory(ObjectFactoryService objectFactoryService) {
        this();
        this.objectFactoryService = objectFactoryService;
        initialize();
    }

    public void service(ServiceManager manager) throws ServiceException
    {
        this.objectFactoryService = 
            (ObjectFactoryService) manager.lookup(ObjectFactoryService.ROLE);
    }

    public void initialize () {
        objectFactoryService.register("MapEventCreator", "default", this);
    }

    /**
     * The key is ignored; all analyzers made between two configure calls are built with the same
     * settings instance.
     */
    public Object createObject(String key) {
        MapStateAnalyzer r = new MapStateAnalyzer(
              mapEventSettings);
        r.setFactoryService(objectFactoryService);
        return r;
    }

    public void configure(Configuration config) throws ConfigurationException {
        // A new object replaces the old one rather than reloading it, so the instance handed to
        // earlier analyzers is left unchanged.
        mapEventSettings = new MapAnalysisConfig();
        
        Configuration part = config.getChild("algorithm");
        // The settings sit two levels down, in algorithm/mapEvents.
        part = part.getChild("mapEvents");
        mapEventSettings.loadConfiguration(part);
    }
}
