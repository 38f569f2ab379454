/*
 * Registers itself with an ObjectFactoryService as the "default" maker of
 * "QuantityVectorManipulator" objects, each a WeightedCombiner. The service comes either from
 * service under a container or from the one-argument constructor, which also registers right away.
 * initialize must not run before the service is set.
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

public class VectorManipulatorFactory
    implements ObjectFactory, Initializable, Configurable, Serviceable
{
    protected ObjectFactoryService objectFactoryService;
    private EmptyMarker settings;
    
    public VectorManipulatorFactory() {
        settings = new EmptyMarker();
    }

    public VectorManipulatorFactory(ObjectFactoryService objectFactoryService) {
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
        objectFactoryService.register("QuantityVectorManipulator", "default", this);
    }

    public Object createObject(String key) {
        // The key is ignored and every combiner receives the one EmptyMarker made in the
        // constructor.
        return new WeightedCombiner(settings);
    }

    /**
     * Reads nothing, so the settings never change after construction.
     */
    public void configure(Configuration config) throws ConfigurationException {
    }
}
