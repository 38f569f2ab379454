/*
 * Factory registered as PlanningSystem, id default, that builds PlanningManagerImpl instances over
 * the current OptimizationCriteriaRegistry. configure replaces the registry with one loaded from
 * the planning element, so managers created afterwards get the new registry while managers created
 * earlier keep their reference to the old one.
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

public class PlanningSystemFactory implements ObjectFactory, Initializable,
		Configurable, Serviceable {
	protected ObjectFactoryService factoryService;
	private OptimizationCriteriaRegistry criteriaRegistry = new OptimizationCriteriaRegistry();

	public PlanningSystemFactory() {

	}

	public PlanningSystemFactory(ObjectFactoryService serv) {
		this.factoryService = serv;
		// Registration uses factoryService, so it runs only after the field has been set.
		initialize();
	}

	public void service(ServiceManager sm) throws ServiceException {
		this.factoryService = (ObjectFactoryService) sm
				.lookup(ObjectFactoryService.ROLE);
	}

	public void initialize() {
		this.factoryService.register("PlanningSystem", "default", this);
	}

	/**
	 * The id is ignored; every manager receives the registry held at the time of the call.
	 */
	public Object createObject(String id) {
		return new PlanningManagerImpl(criteriaRegistry);
	}

	public void configure(Configuration configuration) throws ConfigurationException {
		// A fresh registry is built, so entries from an earlier configuration do not linger.
		criteriaRegistry = new OptimizationCriteriaRegistry();
		Configuration planningConfig = configuration.getChild("planning");
		criteriaRegistry.loadConfigurations(planningConfig);
	}
}
