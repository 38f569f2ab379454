/*
 * Object factory that registers itself with the object factory service under the name TestError
 * and the default variant. Each createObject call returns a new ErrorAverageEvaluator built with
 * the current settings. In a container, service supplies the factory service before initialize
 * registers the factory, following the Avalon lifecycle. The second constructor takes the service
 * directly and registers at once.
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

public class TestErrorObjectFactory implements ObjectFactory, Initializable, Configurable, Serviceable {

    private BaseConfiguration settings = new BaseConfiguration();

    private ObjectFactoryService factoryService;

    /**
     * constructor
     */
    public TestErrorObjectFactory() { }

    /**
     * constructor
     */
    public TestErrorObjectFactory(ObjectFactoryService objectFactoryService) {

        factoryService = objectFactoryService;
        // Registration needs factoryService, so it runs only after the field is set.
        initialize();

    }

    public void service(ServiceManager serviceManager) throws ServiceException {
        this.factoryService = (ObjectFactoryService) serviceManager.lookup(ObjectFactoryService.ROLE);
    }

    public void initialize() {
        // Only the no-argument constructor leaves factoryService null, so initialize must not run
        // before service in that case.
        factoryService.register("TestError", "default", this);
    }

    public Object createObject(String objectRole) {
        // The requested role is ignored; every call builds an evaluator from the same settings
        // object.
        return new ErrorAverageEvaluator(settings);
    }

    public void configure (Configuration config) throws ConfigurationException {
        // A new settings object replaces the old one, so only evaluators created after this call
        // are built with it.
        settings = new BaseConfiguration();
        settings.configure(config);

    }

}
