/*
 * Registers itself with an ObjectFactoryService as the "default" maker of
 * "RouteReportGenerator_RouteVisualizer" objects, each a RouteVisualizer given its own
 * RouteVisualizerSetup and then set up with the factory service. The service comes from service
 * under a container, or from the one-argument constructor, which registers at once. configure is
 * empty, so defaultSettings keeps its constructed values.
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

public class RouteVisualizerFactory
    implements ObjectFactory, Initializable, Configurable, Serviceable
{
    protected ObjectFactoryService objectFactoryService;
    protected RouteVisualizerSetup defaultSettings;
    
    public RouteVisualizerFactory() {
        defaultSettings = new RouteVisualizerSetup();
    }

    public RouteVisualizerFactory(ObjectFactoryService objectFactoryService) {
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
        objectFactoryService.register("RouteReportGenerator_RouteVisualizer", "default", this);
    }

    public Object createObject(String key) {
        // Each visualizer gets a new RouteVisualizerSetup on which copy was called with the
        // defaults; the cast result of copy is what is passed.
        RouteVisualizer r = new RouteVisualizer(
              (RouteVisualizerSetup)((RouteVisualizerSetup)
              new RouteVisualizerSetup()).copy(defaultSettings));
        // Runs before the visualizer is returned, so it already holds the factory service when a
        // caller gets it.
        r.setup(objectFactoryService);
        return r;
    }

    public void configure(Configuration config) throws ConfigurationException {
    }
}
