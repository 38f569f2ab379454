/*
 * Registers itself with the object factory service under type ValueGainFunction and id default,
 * and answers every create request with a CountedRangeSeries built from its one
 * ValueEvidenceSetup, whatever the id. Inside an Avalon container, service supplies the factory
 * service before initialize registers. The second constructor skips the container and registers at
 * once.
 */
package com.sellenia.tracking;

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

public class ValueGainFunctionFactory implements ParametrizableObjectFactory, Initializable, Configurable, Serviceable {

	protected ObjectFactoryService objectFactory;
	protected ValueEvidenceSetup setup;
	
	public ValueGainFunctionFactory() {
		setup = new ValueEvidenceSetup();
	}

	/**
	 * The service must be non-null, because initialize registers with it immediately.
	 */
	public ValueGainFunctionFactory(ObjectFactoryService objectFactoryService) {
		setup = new ValueEvidenceSetup();
		objectFactory = objectFactoryService;
		initialize();
	}

	public void service(ServiceManager serviceManager) throws ServiceException {
		objectFactory = (ObjectFactoryService) serviceManager.lookup(ObjectFactoryService.ROLE);		
	}

	public void initialize() {
		// objectFactory must already be set, by service or by the constructor, or this fails with
		// a NullPointerException.
		objectFactory.register("ValueGainFunction", "default", this);		
	}

	public Object createObject(String id) {		
		return new CountedRangeSeries(setup);
	}

	public void configure(Configuration configuration) throws ConfigurationException {
		// Only the algorithm child element is handed to the setup.
		Configuration algorithm = configuration.getChild("algorithm");
		setup.configure(algorithm);
	}

	public ObjectFactorySetup getFactorySetup() {
		return setup;
	}

}
