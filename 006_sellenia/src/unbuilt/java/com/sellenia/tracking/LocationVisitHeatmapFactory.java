/*
 * Registers itself with an ObjectFactoryService as the "default" maker of
 * "RouteReportGenerator_LocationVisitHeatmap" objects, each a LocationVisitReport given its own
 * HeatmapSetup and the factory service. The service is set either by service under a container or
 * by the one-argument constructor, which also registers at once. configure reads nothing, so
 * defaultSettings stays as the constructor built it.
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

public class LocationVisitHeatmapFactory
    implements ObjectFactory, Initializable, Configurable, Serviceable
{
    protected ObjectFactoryService objectFactoryService;
    protected HeatmapSetup defaultSettings;
    
    public LocationVisitHeatmapFactory() {
        defaultSettings = new HeatmapSetup();
    }

    public LocationVisitHeatmapFactory(ObjectFactoryService objectFactoryService) {
        this();
        this.objectFactoryService = objectFactoryService;
        initialize();
    }

    public void service(ServiceManager manager) throws ServiceException
    {
        this.objectFactoryService = 
            (ObjectFactoryService) manager.lookup(ObjectFactoryService.ROLE);
    }

    public void initialize () {
        objectFactoryService.register("RouteReportGenerator_LocationVisitHeatmap", "default", this);
    }

    public Object createObject(String key) {
        // A new HeatmapSetup is created for each report and copy is called on it with the
        // defaults; the result of copy, cast to HeatmapSetup, is what the report receives.
        LocationVisitReport r = new LocationVisitReport(
              (HeatmapSetup)((HeatmapSetup)
              new HeatmapSetup()).copy(defaultSettings));
        r.setFactoryService(objectFactoryService);
        return r;
    }

    public void configure(Configuration config) throws ConfigurationException {
    }
}
