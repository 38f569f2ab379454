/*
 * Avalon-managed factory that registers itself for the "ChannelAssignmentAlgorithm" role under
 * type "ga" and creates a GeneticChannelOptimizer on each request. configure loads the
 * optimizationAlgorithm section into the parameter table given to every optimizer it creates, and
 * each optimizer is bound to the factory service. In the container the blank constructor is
 * followed by service, then initialize; the other constructor registers at once.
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

public class ChannelAssignmentAlgorithmFactory implements ObjectFactory, Initializable, Configurable, Serviceable
{
    protected ObjectFactoryService factoryService;
    protected SearchParameterTable algorithmConfig;

    public ChannelAssignmentAlgorithmFactory()
    {
 	   algorithmConfig = new SearchParameterTable();
    }

    public ChannelAssignmentAlgorithmFactory(ObjectFactoryService factoryService)
    {
 	   algorithmConfig = new SearchParameterTable();
       this.factoryService = factoryService;
        initialize();
    }

    /**
     * @see org.apache.avalon.framework.service.Serviceable#service(org.apache.avalon.framework.service.ServiceManager)
     */
    public void service(ServiceManager mgr) throws ServiceException
    {
        // Must run before initialize, which registers through this service.
        factoryService = (ObjectFactoryService) mgr.lookup(ObjectFactoryService.ROLE);
    }

    /**
     * @see org.apache.avalon.framework.activity.Initializable#initialize()
     */
    public void initialize()
    {
        factoryService.register("ChannelAssignmentAlgorithm", "ga", this);
    }

    public Object createObject(String type)
    {
        // The type argument is ignored; each call builds a new optimizer from the current
        // algorithmConfig.
        GeneticChannelOptimizer optimizer = new GeneticChannelOptimizer(algorithmConfig);
        optimizer.bindFactoryService(factoryService);
        return optimizer;
    }

    /**
     * @see org.apache.avalon.framework.configuration.Configurable#configure(org.apache.avalon.framework.configuration.Configuration)
     */
    public void configure(Configuration config) throws ConfigurationException
    {
    	// Avalon's getChild returns an empty configuration for a missing child, so an absent
    	// planning/channelSelection/optimizationAlgorithm section still reaches load.
    	Configuration c = config.getChild("planning").getChild("channelSelection").getChild("optimizationAlgorithm");
        algorithmConfig.load(c);
    }
}
