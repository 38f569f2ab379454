/*
 * Registers itself as the "default" maker of "RouteReportGenerator_AssociationRules" objects. It
 * builds each AssociationRulesGenerator from a new AssociationRulesSetup filled by copy from the
 * factory's own setup. Container use goes through service and then initialize, while the
 * one-argument constructor registers at once. configure reads nothing, so the setup keeps its 0.5
 * and 0.075 defaults unless code reaches the protected field.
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

public class AssociationRulesFactory
    implements ObjectFactory, Initializable, Configurable, Serviceable {

    protected ObjectFactoryService factoryService;
    protected AssociationRulesSetup rulesConfig = new AssociationRulesSetup();


    public AssociationRulesFactory() {

    }

    public AssociationRulesFactory(ObjectFactoryService factoryService) {
        this.factoryService = factoryService;

        initialize();
    }


    public void service(ServiceManager manager) throws ServiceException {
        this.factoryService = (ObjectFactoryService) manager.lookup(ObjectFactoryService.ROLE);
    }


    public void initialize() {
        this.factoryService.register("RouteReportGenerator_AssociationRules", "default",
                                this);
    }


    public Object createObject(String objectName) {
        AssociationRulesSetup cfg =
            (AssociationRulesSetup) (new AssociationRulesSetup().copy(rulesConfig)) ;
        AssociationRulesGenerator generator =
        	new AssociationRulesGenerator(cfg);
        // The generator receives the same factory service that this factory registered with.
        generator.setFactoryService(factoryService) ;
        return generator;
    }


    public void configure(Configuration config) throws ConfigurationException {
    }

}
