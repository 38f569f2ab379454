/*
 * Avalon component that registers itself with the object factory service under
 * "TerminalAreaOptimizationCriteriaFunction" and "default". It creates a new TerminalAreaCriterion
 * on each request, and they all share one NormalizeCriteriaSetup. In a container, service runs
 * first, then configure, then initialize. The one-argument constructor skips the container and
 * registers at once with the given service. configure copies into the shared setup each
 * optimizationCriteria element named TerminalArea under planning.
 */
package com.sellenia.engine;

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

/**
 * Factory for the terminal area optimization criteria function.
 */
public class TerminalAreaCriteriaFactory
                implements ParametrizableObjectFactory,
                Initializable,
                Configurable,
                Serviceable {

    public TerminalAreaCriteriaFactory() {
        super();
    }
    
    /**
     * Registers at once, using the setup's state at that moment unless configure is called later;
     * the setup field is already built because field initializers run before this body.
     */
    public TerminalAreaCriteriaFactory(ObjectFactoryService ofs) {
        super();
        this.objectFactoryService = ofs;
        initialize();
    }

    protected ObjectFactoryService objectFactoryService;
    /* (non-Javadoc)
     * @see org.apache.avalon.framework.service.Serviceable#service(org.apache.avalon.framework.service.ServiceManager)
     */
    public void service(ServiceManager serviceManager) throws ServiceException {
        // Must run before initialize, which registers with the service found here.
        objectFactoryService = (ObjectFactoryService) serviceManager.lookup(ObjectFactoryService.ROLE);
    }

    /* (non-Javadoc)
     * @see org.apache.avalon.framework.activity.Initializable#initialize()
     */
    public void initialize() {
        objectFactoryService.register(
                        "TerminalAreaOptimizationCriteriaFunction",
                        "default", this);
    }
    
    protected NormalizeCriteriaSetup setup = new NormalizeCriteriaSetup();

    /**
     * Every call, whatever the name, returns a new criterion that shares the one setup object.
     */
    public Object createObject(String instanceName) {
        return new TerminalAreaCriterion(setup);
    }

    /* (non-Javadoc)
     * @see org.apache.avalon.framework.configuration.Configurable#configure(org.apache.avalon.framework.configuration.Configuration)
     */
    public void configure(Configuration configuration)
        throws ConfigurationException {
        // Avalon's getChild gives an empty element when planning is absent, so a missing section
        // just matches no criteria.
        Configuration parent = configuration.getChild("planning");
        Configuration[] optimizationCriteria = parent.getChildren("optimizationCriteria");
        for(int i=0; i<optimizationCriteria.length; i++) {
            // Each optimizationCriteria element needs a name attribute, or getAttribute throws
            // ConfigurationException; several TerminalArea elements are read into the same setup
            // in order.
            String name = optimizationCriteria[i].getAttribute("name");
            if("TerminalArea".equals(name)) {
                setup.readConfiguration(optimizationCriteria[i]);
            }
        }

    }

    /* (non-Javadoc)
     * @see com.sellenia.factory.ParametrizableObjectFactory#getFactorySetup()
     */
    public ObjectFactorySetup getFactorySetup() {
        return setup;
    }

}
