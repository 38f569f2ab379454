/*
 * Factory registered as TestZoneError, id default, that creates TestZoneError objects sharing one
 * TestZoneErrorConfiguration. configure builds a new configuration from the given element and
 * swaps it in, so only objects created afterwards use it.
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

public class TestZoneErrorFactory implements ObjectFactory, Initializable, Configurable,
		Serviceable {
	private TestZoneErrorConfiguration config = new TestZoneErrorConfiguration();
	private ObjectFactoryService factoryService;

	public TestZoneErrorFactory() {

	}

	public TestZoneErrorFactory(ObjectFactoryService serv) {
		this.factoryService = serv;
		// Registration uses factoryService, so it runs only after the field has been set.
		initialize();
	}

	public void service(ServiceManager sm) throws ServiceException {
		this.factoryService = (ObjectFactoryService) sm
				.lookup(ObjectFactoryService.ROLE);
	}

	public void initialize() {
		this.factoryService.register("TestZoneError", "default", this);
	}

	public Object createObject(String id) {
		return new TestZoneError(config);
	}

	public void configure(Configuration configuration) throws ConfigurationException {
		// Replacing the configuration instead of reconfiguring it leaves objects created earlier
		// on their old configuration.
		this.config = new TestZoneErrorConfiguration();
		this.config.configure(configuration);
	}
}
