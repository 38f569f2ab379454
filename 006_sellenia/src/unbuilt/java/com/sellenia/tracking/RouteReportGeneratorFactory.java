/*
 * Object factory that registers itself with an ObjectFactoryService under the name
 * RouteReportGenerator_Proximity and hands out PositioningSettings built from its
 * ReportConfiguration prototype. initialize needs the factory service, so with the no-argument
 * constructor service must run before initialize; the one-argument constructor sets the service
 * and registers at once.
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

public class RouteReportGeneratorFactory implements ObjectFactory, Initializable, Configurable, Serviceable {
	protected ObjectFactoryService factoryService;
	protected ReportConfiguration prototype;

	public RouteReportGeneratorFactory() {
		this.prototype = new ReportConfiguration();
	}

	public RouteReportGeneratorFactory(final ObjectFactoryService service) {
		this.prototype = new ReportConfiguration();
		this.factoryService = service;
		this.initialize();
	}

	public void service(final ServiceManager serviceManager) throws ServiceException {
		this.factoryService = (ObjectFactoryService) serviceManager.lookup(ObjectFactoryService.ROLE);
	}

	@Override
	public void initialize() {
		this.factoryService.register("RouteReportGenerator_Proximity", "default", this);
	}

	/**
	 * The settings id is not read; every call wraps a new ReportConfiguration filled from the
	 * prototype through copy and attaches the factory service.
	 */
	public Object createObject(final String settingsId) {
		final PositioningSettings settings = new PositioningSettings((ReportConfiguration) new ReportConfiguration().copy(this.prototype));
		settings.setFactorySetup(this.factoryService);
		return settings;
	}

	public void configure(final Configuration configuration) throws ConfigurationException {
	}
}
