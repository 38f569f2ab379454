/*
 * Factory registered as PropagatedSignalStrength, id default, that creates objects sharing one
 * SmoothedConfiguration2. configure builds a new configuration from the given element and swaps it
 * in, so only objects created after that see its values. Before configure runs, smoothed keeps its
 * default.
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

public class PropagatedSignalStrengthFactory implements ObjectFactory, Initializable,
		Configurable, Serviceable {
	private SmoothedConfiguration2 propagationConfig = new SmoothedConfiguration2();
	private ObjectFactoryService factoryService;

	public PropagatedSignalStrengthFactory() {

	}

	public PropagatedSignalStrengthFactory(ObjectFactoryService serv) {
		this.factoryService = serv;
		// Registration uses factoryService, so it runs only after the field has been set.
		initialize();
	}

	public void service(ServiceManager sm) throws ServiceException {
		this.factoryService = (ObjectFactoryService) sm
				.lookup(ObjectFactoryService.ROLE);
	}

	public void initialize() {
		this.factoryService.register("PropagatedSignalStrength", "default", this);
	}

	public Object createObject(String id) {
		return new PropagatedSignalStrength(propagationConfig);
	}

	public void configure(Configuration configuration) throws ConfigurationException {
		// Replacing the configuration instead of reconfiguring it leaves objects created earlier
		// on their old configuration.
		this.propagationConfig = new SmoothedConfiguration2();
		this.propagationConfig.configure(configuration);
	}
}
