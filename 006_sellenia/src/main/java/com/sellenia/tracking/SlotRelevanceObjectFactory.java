/*
 * Registers itself with an object factory service under the type "SlotRelevanceAlgorithm" and key
 * "default", and returns a new DefaultSlotRelevanceAlgorithm for each request. The factory service
 * comes from the constructor or from an Avalon service manager lookup. initialize must run after
 * the service is set, because registration reads it.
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

public class SlotRelevanceObjectFactory implements ObjectFactory, Initializable, Configurable, Serviceable {
    protected ObjectFactoryService objectFactoryService;

    public SlotRelevanceObjectFactory() {
        
    }
    
    public SlotRelevanceObjectFactory(ObjectFactoryService objectFactoryService) {
        this.objectFactoryService = objectFactoryService;
        // Registers immediately, so an instance built this way needs no separate initialize call.
        initialize();
    }

    @Override
    public void service(ServiceManager serviceManager) throws ServiceException {
        objectFactoryService = 
            (ObjectFactoryService) serviceManager.lookup(ObjectFactoryService.ROLE);
    }
    
    @Override
    public void initialize() {
        // Throws NullPointerException if neither the constructor nor service has supplied the
        // factory service.
        objectFactoryService.register("SlotRelevanceAlgorithm", "default", this);
    }
    
    /** Creates the default slot relevance algorithm
     * 
     */
    @Override
    public Object createObject(String id) {
        // The id is ignored, and each call returns a new instance rather than a shared one.
        return new DefaultSlotRelevanceAlgorithm();
    }

    
    @Override
    public void configure(Configuration cfg) throws ConfigurationException { }


}
