/*
 * Registers itself as the "default" maker of
 * "RouteReportGenerator_SpreadSummaryVisualizationGenerator" objects. Each createObject call
 * copies the factory's SpreadConfig into a new SpreadConfig, builds a SpreadSummaryGenerator from
 * it and hands the generator the factory service. In a container, service must run before
 * initialize because registration uses factoryService; the one-argument constructor registers
 * immediately. configure reads nothing, so spreadConfig stays as constructed.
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

public class SpreadSummaryGeneratorFactory
    implements ObjectFactory, Initializable, Configurable, Serviceable {

    protected ObjectFactoryService factoryService;
    protected SpreadConfig spreadConfig = new SpreadConfig();

    public SpreadSummaryGeneratorFactory() {

    }

    public SpreadSummaryGeneratorFactory(ObjectFactoryService factoryService) {
        this.factoryService = factoryService;

        initialize();
    }



    public void service(ServiceManager manager) throws ServiceException {
        factoryService = (ObjectFactoryService) manager.lookup(ObjectFactoryService.ROLE);
    }


    public void initialize() {
        factoryService.register("RouteReportGenerator_SpreadSummaryVisualizationGenerator", "default",
                                this);
    }


    public Object createObject(String objectName) {
        // The name argument is not consulted, and every call yields a new generator.
        SpreadConfig cfg = (SpreadConfig) (new SpreadConfig().copy(spreadConfig));
        SpreadSummaryGenerator generator = new SpreadSummaryGenerator(cfg);
        generator.setFactoryService(factoryService);
        return generator;
    }


    public void configure(Configuration config) throws ConfigurationException {
    }
}
