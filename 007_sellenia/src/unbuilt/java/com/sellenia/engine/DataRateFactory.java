/*
 * Factory that registers itself under "DataRate"/"default" and hands out DataRateVisualization
 * instances built from a SmoothedModelConfigurator. Under a container, the Avalon lifecycle calls
 * service, then configure, then initialize. The one-argument constructor instead registers at
 * once, using the default unconfigured setup.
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

/**
 * Factory that creates the data rate visualization component.
 *
 */
public class DataRateFactory implements ObjectFactory, Initializable, Configurable,Serviceable {
	
	/**
	 * Shared by every visualization created until the next configure, which swaps in a new
	 * instance rather than changing this one.
	 */
	private SmoothedModelConfigurator setup = new SmoothedModelConfigurator();
	
	private ObjectFactoryService factoryService;

	
	public DataRateFactory() {}

	/**
	 * Registers right away, so this path never goes through service or configure.
	 */
	public DataRateFactory( ObjectFactoryService factoryService ) {
		this.factoryService = factoryService;
		initialize();
	}

	/**
	 * Get a reference to the ObjectFactoryService.
	 */
	public void service( ServiceManager manager ) throws ServiceException{
		factoryService = (ObjectFactoryService)manager.lookup(ObjectFactoryService.ROLE);
	}

	/**
	 * Register this factory with the ObjectFactoryService.
	 */
	public void initialize() {
		// Needs factoryService to be set first, either by the constructor or by service.
		factoryService.register("DataRate", "default", this);
	}

	public Object createObject(String objectPath) {
		// objectPath is ignored, and each visualization gets the setup that is current at the time
		// of the call.
		return new DataRateVisualization(setup);
	}

	
	public void configure(Configuration config) throws ConfigurationException {
		// A fresh configurator, so visualizations created earlier keep their old settings.
		setup = new SmoothedModelConfigurator();
		setup.configure(config);
	}


}
