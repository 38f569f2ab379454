/*
 * Avalon-managed factory that registers itself with the ObjectFactoryService and builds
 * AreaVisitTimeReport objects. In a container, service supplies the factory service and initialize
 * then registers it; the one-argument constructor does both at once. configure reads nothing, so
 * the template parameters stay at their defaults.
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

public class AreaVisitTimeHeatmapFactory implements ObjectFactory, Initializable, Configurable, Serviceable {

	protected ObjectFactoryService factoryService;
	protected HeatmapSetup2 parameters = new HeatmapSetup2();

    
    public AreaVisitTimeHeatmapFactory() {
    }
    
    public AreaVisitTimeHeatmapFactory(ObjectFactoryService factoryService) {
    	this.factoryService = factoryService;
    	this.initialize();
    }

    public void service(ServiceManager manager) throws ServiceException {
		this.factoryService = (ObjectFactoryService)manager.lookup(ObjectFactoryService.ROLE);
	}


    public void configure(Configuration conf) throws ConfigurationException {   
    }
    
    /** 
     * Initialize.
     */ 
    public void initialize() {
    	// Needs factoryService first; with the no-argument constructor, that means service must
    	// run before initialize.
    	factoryService.register("RouteReportGenerator_AreaVisitTimeHeatmap", "default", this);
    }
    
    public Object createObject(String key) { 
		// The key is ignored, and every call builds a new report from a fresh HeatmapSetup2 filled
		// by copy from the template.
		AreaVisitTimeReport heat = new AreaVisitTimeReport((HeatmapSetup2)new HeatmapSetup2().copy(parameters));
		heat.setFactoryService(factoryService);
    	return heat;
    }
}
