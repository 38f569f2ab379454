/*
 * Factory that registers itself with the object factory service under
 * AP2APOptimizationCriteriaFunction, id default, and creates PositioningAccuracyMetric objects
 * over one shared AccuracySettings. Under the Avalon lifecycle, service supplies the factory
 * service, configure fills the settings and initialize registers. The one-argument constructor
 * takes the service directly and registers at once, so it skips the service lookup.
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

public class AP2APOptimizationCriteriaFactory implements ParametrizableObjectFactory,
		Initializable, Configurable, Serviceable {
	protected ObjectFactoryService factoryService;
	/**
	 * Settings object handed to every created metric and also returned as the factory setup.
	 */
	protected AccuracySettings setup = new AccuracySettings();

	public AP2APOptimizationCriteriaFactory() {

	}

	public AP2APOptimizationCriteriaFactory(ObjectFactoryService serv) {
		this.factoryService = serv;
		// Registration uses factoryService, so it runs only after the field has been set.
		initialize();
	}

	public void service(ServiceManager sm) throws ServiceException {
		this.factoryService = (ObjectFactoryService) sm
				.lookup(ObjectFactoryService.ROLE);
	}

	public void initialize() {
		this.factoryService.register("AP2APOptimizationCriteriaFunction", "default",
				this);
	}

	/**
	 * The id is ignored; each call returns a new metric built over the same settings object.
	 */
	public Object createObject(String id) {
		return new PositioningAccuracyMetric(setup);
	}

	public void configure(Configuration configuration) throws ConfigurationException {
		Configuration[] criteria = configuration.getChild("planning")
				.getChildren("optimizationCriteria");

		// Every optimizationCriteria child of planning whose name attribute is AP2AP is applied in
		// turn to the same settings; a child without a name attribute makes getAttribute throw
		// ConfigurationException, and with no match the settings stay as constructed.
		for (int i = 0; i < criteria.length; i++) {
			if ("AP2AP".equals(criteria[i].getAttribute("name"))) {
				this.setup.configure(criteria[i]);
			}
		}
	}

	public ObjectFactorySetup getFactorySetup() {
		return setup;
	}
}
