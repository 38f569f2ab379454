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

public class TestErrorFactory implements ObjectFactory, Initializable, Configurable, Serviceable {
    private TestErrorConfiguration config;
    private ObjectFactoryService factoryService;

    public TestErrorFactory() {
        config = new TestErrorConfiguration();
    }
    /**
     * Registers immediately. With the no-arg constructor, service must run before initialize,
     * otherwise initialize throws NullPointerException.
     */
    public TestErrorFactory(ObjectFactoryService service) {
        config = new TestErrorConfiguration();
        this.factoryService = service;
        initialize();
    }
    public void service(ServiceManager parameters) throws ServiceException {
        factoryService = (ObjectFactoryService)parameters.lookup(ObjectFactoryService.ROLE);
    }
    public void initialize() {
        factoryService.register("TestError", "experimental", this);
    }
    /**
     * The parameter is ignored, and every object created shares the current configuration
     * instance.
     */
    public Object createObject(String parameter) {
        return new ErrorAverageCalculation(config);
    }
    public void configure(Configuration configuration) throws ConfigurationException {
        // Builds a fresh configuration instead of changing the old one, so objects already created
        // keep their earlier settings.
        config = new TestErrorConfiguration();
        config.configure(configuration);
    }
}
