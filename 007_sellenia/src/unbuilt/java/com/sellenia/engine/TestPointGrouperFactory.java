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
 * Factory for test point grouper components.
 *
 */
public class TestPointGrouperFactory implements ObjectFactory, Initializable,Configurable,Serviceable {
	
	/** Access to the active object factories */
	protected ObjectFactoryService factoryService;
	
	/** Settings passed to each created grouper. */
	protected PlaceholderHolder grouper = new PlaceholderHolder();

	/**
	 * Container constructor. service must run before initialize.
	 */
	public TestPointGrouperFactory() {}

	/**
	 * Publicly available constructor.
	 */
	public TestPointGrouperFactory( ObjectFactoryService factoryService ) {
		// Registers at once, so factoryService must not be null here.
		this.factoryService = factoryService;
		initialize();
	}

	/**
	 * Grab a reference to the object factory service.
	 */
	public void service( ServiceManager manager ) throws ServiceException {
		// Supplies the factory service that initialize and createObject rely on.
		factoryService = (ObjectFactoryService)manager.lookup(ObjectFactoryService.ROLE);
	}

	/**
	 * Register this factory with the object factory service.
	 */
	public void initialize() {
		// Registered as "TestPointGrouper" / "default".
		factoryService.register("TestPointGrouper", "default", this);
	}

	/**
	 * Create a test point grouper bound to the object factory service.
	 */
	public Object createObject(String objectPath) {
		// All planners share the same grouper settings object.
		TerminalPlanner planner = new TerminalPlanner(grouper);
		// Each planner is bound to the factory service held at creation time.
		planner.bindFactoryService(factoryService);
		return planner;
	}

	/**
	 * Nothing to configure.
	 */
	public void configure( Configuration config ) throws ConfigurationException {
	}

	

}
