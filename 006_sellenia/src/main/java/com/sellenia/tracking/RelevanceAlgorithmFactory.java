/*
 * Avalon component that registers itself as the "default" RelevanceAlgorithm factory and hands out
 * SlotContext objects built from its settings. service() obtains the ObjectFactoryService, and
 * configure() loads settings from the "algorithm" child. initialize() then registers the
 * component, so factoryService must already be set when it runs.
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

public class RelevanceAlgorithmFactory implements ObjectFactory,
												  Initializable,
										  		  Configurable,
										  		  Serviceable
{
	 protected ObjectFactoryService factoryService;

    private RelevanceConfiguration settings = new RelevanceConfiguration();

    public RelevanceAlgorithmFactory()
    {
    }

    public RelevanceAlgorithmFactory(ObjectFactoryService factoryService)
    {
        this.factoryService = factoryService;
        // Registers at once, for use outside a container. The contexts get default settings unless
        // configure() runs later.
        initialize();
    }

    public void service(ServiceManager manager)
        throws ServiceException
    {
        this.factoryService =
            (ObjectFactoryService) manager.lookup(ObjectFactoryService.ROLE);
    }

    public void initialize()
    {
    	factoryService.register("RelevanceAlgorithm", "default", this);
    }

	public Object createObject(String instanceId)
	{
        // instanceId is ignored. Contexts share the settings object that is current when they are
        // created, because configure() replaces it rather than changing it.
        return new SlotContext(settings);
    }

    public void configure(Configuration configuration)
        throws ConfigurationException
    {
        settings = new RelevanceConfiguration();
        settings.configure(configuration.getChild("algorithm"));
    }
}
