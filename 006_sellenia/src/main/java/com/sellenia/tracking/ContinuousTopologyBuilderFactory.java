/*
 * Factory that returns a new ContinuousTopologyBuilder and registers itself with an
 * ObjectFactoryService under the type "ContinuousTopologyBuilder" and the name "default". There
 * are two ways to set it up. The one-argument constructor stores the service and registers at
 * once. Under the Avalon lifecycle, service() must look up the service before initialize()
 * registers with it. configure() reads nothing.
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

public class ContinuousTopologyBuilderFactory
    implements ObjectFactory,
               Initializable,
               Configurable,
               Serviceable
{

    protected ObjectFactoryService factoryService;

    public ContinuousTopologyBuilderFactory()
    {
    }

    public ContinuousTopologyBuilderFactory(ObjectFactoryService
                                            factoryService)
    {
        this.factoryService=factoryService;
        // Registration runs inside the constructor, so the service passed in must already be
        // usable.
        initialize();
    }

    public void service(ServiceManager manager) throws ServiceException
    {
        factoryService=(ObjectFactoryService)manager.lookup(
            ObjectFactoryService.ROLE);
    }

    public void initialize()
    {
        factoryService.register(
            "ContinuousTopologyBuilder", "default", this);
    }

    public Object createObject(String type)
    {
        // The type argument is ignored, and each call builds a fresh builder.
        return new ContinuousTopologyBuilder();
    }

    public void configure(Configuration configuration) throws ConfigurationException
    {
    }

}
