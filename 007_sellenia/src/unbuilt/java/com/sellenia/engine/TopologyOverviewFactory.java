/*
 * Registers itself with the object factory service under the type
 * "DiscreteTopologyVisualizer/Overview" and name "default", and answers each request with a new
 * TopologyOverviewView. The factory service comes either from the Avalon service step, which
 * precedes initialize in the container lifecycle, or from the second constructor, which registers
 * immediately. Configuration is accepted but has no effect.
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

public class TopologyOverviewFactory implements ObjectFactory, Initializable, Configurable, Serviceable {

    /**
     * Visible to subclasses; stays null after the no-argument constructor until service runs.
     */
    protected ObjectFactoryService factoryService;
    
    public TopologyOverviewFactory() {

    }
    
    public TopologyOverviewFactory(ObjectFactoryService objectFactoryService) {
        factoryService = objectFactoryService;
        initialize();
    }
    
    /* (non-Javadoc)
     * @see org.apache.avalon.framework.service.Serviceable#service(org.apache.avalon.framework.service.ServiceManager)
     */
    public void service(ServiceManager manager) throws ServiceException {
        factoryService = (ObjectFactoryService) manager
            .lookup(ObjectFactoryService.ROLE);
    }

    /* (non-Javadoc)
     * @see org.apache.avalon.framework.activity.Initializable#initialize()
     */
    public void initialize() {
        // Throws NullPointerException if called before the factory service is set.
        factoryService.register("DiscreteTopologyVisualizer/Overview", "default", this);
    }

    /* (non-Javadoc)
     * @see com.sellenia.factory.ObjectFactory#createObject(java.lang.String)
     */
    public Object createObject(String s) {
        // The requested type string is not consulted; a fresh view is returned each time.
        TopologyOverviewView overview = new TopologyOverviewView();
        return overview;
    }

    /* (non-Javadoc)
     * @see org.apache.avalon.framework.configuration.Configurable#configure(org.apache.avalon.framework.configuration.Configuration)
     */
    public void configure(Configuration configuration)
            throws ConfigurationException {
    }
}
