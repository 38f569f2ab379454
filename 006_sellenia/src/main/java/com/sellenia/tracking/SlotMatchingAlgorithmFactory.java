/*
 * Avalon-managed factory that registers itself with an ObjectFactoryService as type
 * "SlotMatchingAlgorithm", name "default". Each createObject call builds a new
 * SlotProbabilityEstimator from the service and the current ScanningConfig, ignoring the requested
 * name. Under a container, service() must supply the factory service before initialize() registers
 * it; the one-argument constructor does both at once. configure() replaces the config with one
 * read from the "algorithm" child.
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

/** 
 * For building slot matching algorithms in factories
 *
**/
public class SlotMatchingAlgorithmFactory
implements ObjectFactory, Initializable, Configurable, Serviceable
{
    protected ObjectFactoryService factoryService;
    /** Algorithm specific configuration **/
    protected ScanningConfig algorithmConfig = new ScanningConfig();
    public SlotMatchingAlgorithmFactory() {}
    
    public SlotMatchingAlgorithmFactory(ObjectFactoryService target) {
        factoryService = target;
        // Registers at once, so this factory works without any container lifecycle calls.
        initialize();
    }
    
    public void service(ServiceManager manager) 
    throws ServiceException {
        factoryService = (ObjectFactoryService) manager.lookup(
        ObjectFactoryService.ROLE);
    }
    
    public void initialize() {
        // Needs factoryService already set; the no-argument constructor leaves it null until
        // service() runs.
        factoryService.register("SlotMatchingAlgorithm", "default", this);
    }
    
    public Object createObject(String name) {
        // Estimators hold the config instance current when they were created; a later configure()
        // builds a new config, so only objects made after it see the change.
        return new SlotProbabilityEstimator(factoryService, algorithmConfig);
    }
    
    public void configure(Configuration conf) 
    throws ConfigurationException {
        // A fresh config is built rather than the old one being reconfigured in place.
        algorithmConfig = new ScanningConfig();
        Configuration algConf = conf.getChild("algorithm");
        algorithmConfig.configure(algConf);
    }
}
