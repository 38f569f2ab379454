/*
 * Object factory that registers itself with the factory service under the role
 * "DiscreteTopologyVisualizer/Details" and hint "default", and returns a new
 * ServiceBoundTaskFactory for each request. Under container use, service must run before
 * initialize so that factoryService is set. The one-argument constructor does both steps at once.
 * Configuration is accepted and ignored.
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

/** A factory class for ServiceBoundTaskFactory. */
public class DiscreteTopologyDetailsFactory
	implements
	    ObjectFactory,
	    Initializable,
	    Configurable,
	    Serviceable
{

   	protected ObjectFactoryService factoryService;
	
    public DiscreteTopologyDetailsFactory() {
    }

    public DiscreteTopologyDetailsFactory(ObjectFactoryService objectFactoryService) {
        this.factoryService = objectFactoryService;
        // Registration reads factoryService, so it is assigned first.
        initialize();
    }

    public void service(ServiceManager serviceManager) throws ServiceException {
        this.factoryService = (ObjectFactoryService) serviceManager.lookup(ObjectFactoryService.ROLE);
    }

    public void initialize() {
        factoryService.register(
		    "DiscreteTopologyVisualizer/Details", "default", this);
    }

    /**
     * The argument is ignored, and each call returns a fresh instance.
     */
    public Object createObject(String string) {
	    return new ServiceBoundTaskFactory();
    }

    public void configure(Configuration config) throws ConfigurationException {
    }

}
