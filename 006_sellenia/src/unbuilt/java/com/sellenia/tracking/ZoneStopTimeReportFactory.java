/*
 * Object factory that produces zone stop-time reports. It registers itself with an
 * ObjectFactoryService under the name StopPointReportGenerator_ZoneStopTime and the key default.
 * Under a container, service must run before initialize, because registering uses the looked-up
 * service. The second constructor does both steps at once.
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

public class ZoneStopTimeReportFactory 
    implements
        ObjectFactory,
        Initializable,
        Configurable,
        Serviceable {
            
    /*===========================================================*
     * Instance Attributes
     *===========================================================*/

    protected ObjectFactoryService factoryService;

    /**
     * configure is empty, so these properties keep their defaults.
     */
    protected ReportProperties properties = new ReportProperties();

    /*===========================================================*
     * Constructors
     *===========================================================*/

    public ZoneStopTimeReportFactory() {
    }

    public ZoneStopTimeReportFactory(ObjectFactoryService factoryService) {
        this.factoryService = factoryService;
        initialize();
    }

    /*===========================================================*
     * Component lifecycle
     *===========================================================*/

    public void service(ServiceManager mgr) throws ServiceException {
        // This must run before initialize, or factoryService is still null when registering.
        factoryService = (ObjectFactoryService) mgr.lookup(ObjectFactoryService.ROLE);
    }

    /*
     * to be initialized by IOC
     */
    public void initialize() {
        factoryService.register(
            "StopPointReportGenerator_ZoneStopTime",
            "default", 
            this);
    }
    
    public void configure(Configuration config) throws ConfigurationException {
    }

    /*===========================================================*
     * ObjectFactory
     *===========================================================*/

    public Object createObject(String name) {
        // The requested name is ignored. Each report gets a fresh ReportProperties filled from
        // this factory's properties and the shared factory service.
        ZonesToTimeReport report = new ZonesToTimeReport((ReportProperties) new ReportProperties().copy(properties));
        report.setFactoryService(factoryService);
        return report;
    }
}
