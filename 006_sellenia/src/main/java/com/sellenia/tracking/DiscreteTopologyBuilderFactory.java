/*
 * Registers itself with an ObjectFactoryService under the type DiscreteTopologyBuilder and the
 * name default, then hands out builders on request. Under the Avalon lifecycle, service looks the
 * factory service up and initialize then registers with it. The second constructor does both steps
 * at once with the service it is given.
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

public class DiscreteTopologyBuilderFactory implements ObjectFactory,
    Initializable, Configurable, Serviceable
{

    protected ObjectFactoryService factoryService;

    /**
     * Leaves factoryService unset, so a container must call service before initialize, which
     * registers through that field.
     */
    public DiscreteTopologyBuilderFactory()
    {
    }

    public DiscreteTopologyBuilderFactory(ObjectFactoryService factoryService)
    {
        this.factoryService = factoryService;
        initialize();
    }

    public void service(ServiceManager manager)
        throws ServiceException
    {
        this.factoryService = (ObjectFactoryService)
            manager.lookup(ObjectFactoryService.ROLE);
    }

    public void initialize()
    {
        factoryService.register("DiscreteTopologyBuilder", "default", this);
    }

    /**
     * Ignores the name; each call returns a new RailZoneModelBuilder.
     */
    public Object createObject(String name)
    {
        return new RailZoneModelBuilder();
    }

    /**
     * Takes no settings from the configuration.
     */
    public void configure(Configuration configuration)
        throws ConfigurationException
    {
    }
}
