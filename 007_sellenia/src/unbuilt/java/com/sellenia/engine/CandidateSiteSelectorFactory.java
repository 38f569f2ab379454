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
 * Factory used to generate a virtual grid for site selection.
 *
 */
public class CandidateSiteSelectorFactory implements ObjectFactory, Initializable, Configurable,Serviceable {
	
	/** Access to object factory services */
	protected ObjectFactoryService factoryService;
	
	/** Settings passed to each created grid. */
	protected EmptyMarker candidateSettings = new EmptyMarker();

	/**
	 * Container constructor. service must run before initialize.
	 */
	public CandidateSiteSelectorFactory() {}

	/**
	 * Public constructor.
	 */
	public CandidateSiteSelectorFactory( ObjectFactoryService factoryService ) {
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
		// Registered as "CandidateSiteSelector" / "default".
		factoryService.register("CandidateSiteSelector", "default", this);
	}

	/**
	 * Generated a site candidate generator component based on the floor plan map.
	 */
	public Object createObject(String objectPath) {
		// Every grid receives the same shared marker instance.
		CandidateSiteGrid grid = new CandidateSiteGrid(candidateSettings);
		// Attached after construction. Data is only filled in by a later load.
		grid.attachService( this.factoryService );
		return grid;
	}

	/**
	 * Nothing to configure.
	 */
	public void configure( Configuration config ) throws ConfigurationException {
	}

}
