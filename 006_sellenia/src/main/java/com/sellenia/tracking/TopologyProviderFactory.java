/*
 * Avalon component registered as the "topology" PositioningComponentProvider factory. service()
 * supplies the ObjectFactoryService, configure() reads a NavigationConfig from the "algorithm"
 * child, and initialize() registers the component. Each createObject call returns a new
 * TopologyBuildersHolder built from that config, with its builders set up through the same factory
 * service.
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

public class TopologyProviderFactory implements ObjectFactory,
										  	    Initializable,
										  	    Configurable,
										  	    Serviceable {
	protected ObjectFactoryService factoryService;
	protected NavigationConfig topologyConfig;

	public TopologyProviderFactory() {

	}

	public TopologyProviderFactory(ObjectFactoryService factoryService) {

		this.factoryService = factoryService;
		// Registers at once; topologyConfig stays null unless configure() is called later.
		initialize();

	}

	public void service(ServiceManager manager) throws ServiceException {

		this.factoryService = (ObjectFactoryService) manager.lookup(ObjectFactoryService.ROLE);

	}

	public void initialize() {

		factoryService.register("PositioningComponentProvider", "topology", this);

	}

	public Object createObject(String instanceId) {
		// Create the holder for the topology builders
		TopologyBuildersHolder topologyHolder = new TopologyBuildersHolder(topologyConfig);
		topologyHolder.initializeBuilders(factoryService);
		return topologyHolder;

	}

	public void configure(Configuration configuration) throws ConfigurationException {

		topologyConfig = new NavigationConfig();
		Configuration view = configuration.getChild("algorithm");
		topologyConfig.configure(view);

	}

}
