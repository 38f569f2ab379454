package com.sellenia.planning.ess.system.impl;

import com.sellenia.factory.ObjectFactory;
import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.planning.ess.system.ApPlacementAdjustmentService;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;

/**
 * Registers under ApPlacementAdjustmentService.NAME with the hint "default". Every created service
 * shares this factory's single Setup.
 */
public class DefaultApPlacementAdjustmentService$Factory
implements ObjectFactory, Initializable, Configurable, Serviceable {

    protected ObjectFactoryService factoryService;

    protected DefaultApPlacementAdjustmentService$Setup setup;
    
    /**
     * Container path: the Avalon lifecycle calls service before initialize, so factoryService is
     * set before registering.
     */
    public DefaultApPlacementAdjustmentService$Factory() {
        super();
        setup = new DefaultApPlacementAdjustmentService$Setup();
    }

    /**
     * Direct path: registers at once, so the factory is usable as soon as it is constructed.
     */
    public DefaultApPlacementAdjustmentService$Factory(
        final ObjectFactoryService pObjectFactoryService) {
        this();
        factoryService = pObjectFactoryService;
        initialize();
    }

    // Serviceable -------------------------------------------------------------

    @Override
    public void service(
        final ServiceManager pServiceManager)
        throws ServiceException {
        factoryService =
            (ObjectFactoryService)pServiceManager.lookup(ObjectFactoryService.ROLE);
    }

    // Initializable -----------------------------------------------------------

    @Override
    public void initialize() {
        // Requires factoryService to be set, either by the constructor or by service.
        factoryService.register(
            ApPlacementAdjustmentService.NAME,
            "default",
            this);
    }

    // ObjectFactory -----------------------------------------------------------

    @Override
    public Object createObject(
        final String pName) {
        // pName is ignored, and every call returns a new instance.
        return new DefaultApPlacementAdjustmentService(factoryService, setup);
    }

    // Configurable ------------------------------------------------------------

    @Override
    public void configure(
        final Configuration pConfiguration)
        throws ConfigurationException {
    }

}
