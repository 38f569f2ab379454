/*
 * Registers itself with an ObjectFactoryService as the "entropy" maker of "QuantityImportance"
 * objects, each built with this factory's single EntropyAlgorithmSetup. Under a container the
 * order is the no-argument constructor, then service to look up the factory service, configure to
 * feed the "algorithm" child to the setup, and initialize to register. The one-argument
 * constructor instead sets the service and registers at once. initialize needs
 * objectFactoryService to be non-null first.
 */
package com.sellenia.tracking;

import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.factory.ParametrizableObjectFactory;
import com.sellenia.factory.setup.ObjectFactorySetup;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;

public class EntropyImportanceFactory
    implements ParametrizableObjectFactory, Initializable, Configurable, Serviceable
{
    protected ObjectFactoryService objectFactoryService;
    protected EntropyAlgorithmSetup setup;
    
    public EntropyImportanceFactory() {
        setup = new EntropyAlgorithmSetup();
    }

    public EntropyImportanceFactory(ObjectFactoryService objectFactoryService) {
        this();
        this.objectFactoryService = objectFactoryService;
        // On this path registration happens before configure can run.
        initialize();
    }

    public void service(ServiceManager manager) throws ServiceException
    {
        this.objectFactoryService = 
            (ObjectFactoryService) manager.lookup(ObjectFactoryService.ROLE);
    }

    public void initialize () {
        objectFactoryService.register("QuantityImportance", "entropy", this);
    }

    public Object createObject(String key) {
        // The key is ignored and every object is constructed with the same setup instance.
        return new EntropyQuantityImportance(setup);
    }

    public void configure(Configuration config) throws ConfigurationException {
        Configuration part = config.getChild("algorithm");
        setup.loadConfiguration(part);
    }

    public ObjectFactorySetup getFactorySetup() {
        return setup;
    }
}
