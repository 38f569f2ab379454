/*
 * Avalon factory that registers itself with the object factory service for the
 * "DiscreteTopologyVisualizer/Context" role under type "default" and returns a new RegionAreaModel
 * on each request. In the container the blank constructor is followed by service to obtain the
 * factory service, then initialize to register; the one-argument constructor does both steps
 * itself. Configuration is accepted and ignored.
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

/**
 * The factory that creates the region model for the discrete
 * topology visualizer context.
 *
 */
public class DiscreteTopologyVisualizerFactory implements ObjectFactory, Initializable, Configurable, Serviceable
{

    protected ObjectFactoryService factoryService;

    public DiscreteTopologyVisualizerFactory()
    {
        // blank constructor for Avalon/IoC
    }

    public DiscreteTopologyVisualizerFactory(ObjectFactoryService factoryService)
    {
        this.factoryService = factoryService;
        initialize();
    }

    /**
     * @see org.apache.avalon.framework.service.Serviceable#service(org.apache.avalon.framework.service.ServiceManager)
     */
    public void service(ServiceManager mgr) throws ServiceException
    {
        factoryService = (ObjectFactoryService) mgr.lookup(ObjectFactoryService.ROLE);
    }

    /**
     * @see org.apache.avalon.framework.activity.Initializable#initialize()
     */
    public void initialize()
    {
        // Requires factoryService to be set first, by service or by the one-argument constructor.
        factoryService.register("DiscreteTopologyVisualizer/Context", "default", this);
    }

    public Object createObject(String type)
    {
    	// The type argument is not consulted; each call returns a fresh model.
    	return new RegionAreaModel();
    }

    /**
     * @see org.apache.avalon.framework.configuration.Configurable#configure(org.apache.avalon.framework.configuration.Configuration)
     */
    public void configure(Configuration conf) throws ConfigurationException
    {
    }

}
