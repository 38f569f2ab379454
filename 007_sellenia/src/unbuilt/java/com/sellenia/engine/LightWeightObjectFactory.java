/*
 * Registers itself with the object factory service as the "lightWeight" PositioningSystem and
 * creates tracking positioning systems that share the configured tracking settings. Inside an
 * Avalon container, service supplies the factory service, configure supplies the settings and
 * initialize does the registration, so service must run before initialize. The second constructor
 * does both steps at once for use outside a container.
 */
package com.sellenia.engine;

import com.sellenia.factory.ObjectFactory;
import com.sellenia.factory.ObjectFactoryService;

import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;

public class LightWeightObjectFactory implements ObjectFactory, Initializable, Configurable, Serviceable
{
    protected ObjectFactoryService factoryService;
    Map registry = new HashMap();

    private TrackingSettings lightWeightConfig = new TrackingSettings();

    public LightWeightObjectFactory() {}

    public LightWeightObjectFactory(ObjectFactoryService aFactoryService)
    {
        factoryService = aFactoryService;
        initialize();
    }

    public void service(ServiceManager aServiceManager) throws ServiceException
    {
        factoryService = (ObjectFactoryService) aServiceManager.lookup(ObjectFactoryService.ROLE);
    }

    public void initialize()
    {
        factoryService.register("PositioningSystem",
                "lightWeight",
                this);
    }

    public Object createObject(String anId)
    {
        // The id is ignored, and each call builds a new system holding the settings object that is
        // current at that moment.
        return new TrackingPositioningSystem(factoryService, lightWeightConfig);
    }

    public void configure(Configuration aConfiguration) throws ConfigurationException
    {
        // A fresh settings object replaces the old one, so systems created earlier keep the
        // previous settings.
        lightWeightConfig = new TrackingSettings();

        Configuration lwPosSys = aConfiguration.getChild("lightWeightPosSys");
        lightWeightConfig.load(lwPosSys);
    }
}
