/*
 * Registers itself with the factory service under "RouteEstimator" and "default" and creates
 * ProbabilisticRouteEstimator objects, each given the factory service and the same FeatureFlags.
 * The service must be set before initialize runs. The second constructor takes the service and
 * registers at once, while the no-argument path needs service to be called first.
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
 * Registers itself as the default "RouteEstimator" factory and creates
 * ProbabilisticRouteEstimator instances.
 */
public class RouteEstimatorFactory implements ObjectFactory, Initializable, Configurable, Serviceable {
	protected ObjectFactoryService factoryService;
    /**
     * A single FeatureFlags object handed to every estimator this factory creates.
     */
    protected FeatureFlags context = new FeatureFlags();

    public RouteEstimatorFactory() {
        super();
    }

    public RouteEstimatorFactory(ObjectFactoryService factoryService) {
        this.factoryService = factoryService;
        initialize();
    }

    public void service(ServiceManager serviceManager) throws ServiceException {
        // Looks the factory service up by its ROLE key; initialize needs it to be set.
        factoryService = (ObjectFactoryService)serviceManager.lookup(ObjectFactoryService.ROLE);
    }

    public void initialize() {
    	factoryService.register(
    			"RouteEstimator",
                "default", 
                this
        );
    }

 public Object createObject(String name) {
     // Each new estimator shares the context field, so a change to those flags is seen by every
     // estimator already created.
     ProbabilisticRouteEstimator factoryInstance = new ProbabilisticRouteEstimator(context);
     factoryInstance.setFactoryService(factoryService);
     return factoryInstance;
 }

  public void configure(Configuration configuration) throws ConfigurationException  {
  }
}
