/*
 * Creates ContextEventManager objects for an ObjectFactoryService and registers itself there under
 * "ContextEventManager" and "default". The service arrives either through the second constructor
 * or through the Avalon service() lookup, and it must be set before initialize() registers the
 * factory, or that call fails with a NullPointerException. Every manager created gets the same
 * ReservedSlot and the factory service.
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

public class ContextEventManagerFactory implements ObjectFactory, Initializable, Configurable, Serviceable {
    
    protected ObjectFactoryService factoryService;
    protected ReservedSlot eventHub;
    
    public ContextEventManagerFactory() {
        eventHub = new ReservedSlot();
    }
    
    /**
     * Registers at once, so this path needs no separate service() or initialize() call.
     */
    public ContextEventManagerFactory(ObjectFactoryService service) {
        eventHub = new ReservedSlot();
        this.factoryService = service;
        initialize();
    }
    
    public void service(ServiceManager manager) throws ServiceException {
        factoryService = (ObjectFactoryService) manager.lookup(ObjectFactoryService.ROLE);
    }
    
    public void initialize() {
        factoryService.register("ContextEventManager", "default", this);
    }
    
    /**
     * The parameter is ignored; each call builds a new manager around the shared slot.
     */
    public Object createObject(String parameter) {
        ContextEventManager manager = new ContextEventManager(eventHub);
        manager.setFactoryService(factoryService);
        return manager;
    }
    
    public void configure(Configuration configuration) throws ConfigurationException {
    }
    
}
