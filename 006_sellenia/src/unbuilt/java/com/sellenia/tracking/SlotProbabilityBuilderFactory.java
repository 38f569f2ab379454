/*
 * Avalon-managed factory that registers itself with an ObjectFactoryService as type
 * "SlotProbabilityBuilder", name "default". Each createObject call returns a new
 * ProbabilityEstimator built from the service and the current ProbabilityBuilderConfig, whatever
 * name is asked for. Under a container, service() must supply the factory service before
 * initialize() registers it; the one-argument constructor does both. configure() replaces the
 * config with one read from the "algorithm" child.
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
 * For building slot probability builders in factories
 *
**/
public class SlotProbabilityBuilderFactory
implements ObjectFactory, Initializable, Configurable, Serviceable {
    
    protected ObjectFactoryService factoryService;
    /** Algorithm specific configuration **/
    protected ProbabilityBuilderConfig builderConfig = new ProbabilityBuilderConfig();
    
    public SlotProbabilityBuilderFactory() {}
    
    public SlotProbabilityBuilderFactory(ObjectFactoryService target) {
        factoryService = target;
        // Registers at once, so this factory needs no container lifecycle calls.
        initialize();
    }
    
    public void service(ServiceManager manager) 
    throws ServiceException {
        factoryService = (ObjectFactoryService) manager.lookup(
        ObjectFactoryService.ROLE);
    }
    
    public void initialize() {
        factoryService.register("SlotProbabilityBuilder", "default", this);
    }
    
    public Object createObject(String name) {
        // Estimators keep the config instance current at creation; configure() installs a new one,
        // so only later objects see the change.
        return new ProbabilityEstimator(factoryService, builderConfig);
    }
    
    public void configure(Configuration conf) 
    throws ConfigurationException {
        Configuration algConf = conf.getChild("algorithm");
        // A fresh config replaces the old one instead of being reconfigured in place.
        builderConfig = new ProbabilityBuilderConfig();
        builderConfig.configure(algConf);
    }
}
