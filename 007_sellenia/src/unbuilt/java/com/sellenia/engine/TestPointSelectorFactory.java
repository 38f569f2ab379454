/*
 * Registers itself with an object factory service as the "default" producer of
 * "TestPointSelector". Each createObject builds a new TestPointGenerator around one
 * OverlapRangeHolder shared by all of them, then binds the factory service to it. configure reads
 * nothing, and a container-built instance needs service before initialize.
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

public class TestPointSelectorFactory implements ObjectFactory, Initializable,
        Configurable, Serviceable {

    protected ObjectFactoryService factoryService;

    /**
     * One holder instance is passed to every generator this factory creates.
     */
    protected OverlapRangeHolder sharedState = new OverlapRangeHolder();

    public TestPointSelectorFactory() {
    }

    public TestPointSelectorFactory(ObjectFactoryService factoryService) {
        this.factoryService = factoryService;

        initialize();
    }

    public void service(ServiceManager serviceManager) throws ServiceException {
        this.factoryService = (ObjectFactoryService) serviceManager
                .lookup(ObjectFactoryService.ROLE);
    }

    /**
     * Requires factoryService to be set already, by service or by the one-argument constructor.
     */
    public void initialize() {
        factoryService.register("TestPointSelector", "default", this);
    }

    /**
     * The name is ignored; every call returns a new generator.
     */
    public Object createObject(String name) {
        TestPointGenerator module = new TestPointGenerator(sharedState);

        module.bindFactory(factoryService);

        return module;
    }

    public void configure(Configuration configuration) throws ConfigurationException {
    }
}
